// Stand-in for the host platform: what find usages may start from and how it names it; registered in plugin.xml as
// lang.findUsagesProvider for a language.
package com.intellij.lang.findUsages;

import com.intellij.psi.PsiElement;

public interface FindUsagesProvider {
  boolean canFindUsagesFor(PsiElement psiElement);

  String getHelpId(PsiElement psiElement);

  String getType(PsiElement element);

  String getDescriptiveName(PsiElement element);

  String getNodeText(PsiElement element, boolean useFullName);
}
