// Stand-in for the host platform: describes elements for a place; registered in plugin.xml as elementDescriptionProvider.
package com.intellij.psi;

public interface ElementDescriptionProvider {
  String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
