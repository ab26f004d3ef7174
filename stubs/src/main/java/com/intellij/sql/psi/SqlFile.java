// Stand-in for the SQL plug-in: an SQL file.
package com.intellij.sql.psi;

import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;

public interface SqlFile extends PsiFile {
  SqlLanguageDialect getSqlLanguage();
}
