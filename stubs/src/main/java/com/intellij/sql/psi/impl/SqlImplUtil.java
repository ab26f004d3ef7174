// Stand-in for the SQL plug-in: syntax-tree helpers of SQL files.
package com.intellij.sql.psi.impl;

import com.intellij.database.psi.DbDataSource;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;

public final class SqlImplUtil {
  /** The data sources the file is attached to (none here). */
  public static List<DbDataSource> getDataSources(PsiFile file) { return List.of(); }

  public static JBIterable<PsiElement> sqlChildren(PsiElement element) { return JBIterable.from(List.of(element.getChildren())); }

  /** The element and its previous siblings, nearest first. */
  public static JBIterable<PsiElement> revSiblings(PsiElement element) {
    List<PsiElement> siblings = new ArrayList<>();
    for (PsiElement e = element; e != null; e = e.getPrevSibling()) siblings.add(e);
    return JBIterable.from(siblings);
  }
}
