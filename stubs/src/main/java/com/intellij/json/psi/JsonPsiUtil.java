// Stand-in for the JSON plug-in: syntax-tree helpers.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public final class JsonPsiUtil {
  /** Whether the element is the name of a JSON property. No JSON syntax tree is made here, so no element is. */
  public static boolean isPropertyKey(PsiElement element) { return false; }
}
