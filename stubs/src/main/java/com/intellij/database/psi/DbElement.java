// Stand-in for the database plug-in: a database object as a syntax-tree element.
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.psi.PsiElement;

public interface DbElement extends DasObject, PsiElement {
  @Override
  DbElement getParent();

  DbDataSource getDataSource();
}
