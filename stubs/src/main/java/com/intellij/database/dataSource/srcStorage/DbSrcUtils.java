// Stand-in for the database plug-in: the stored sources of database objects (none are stored here).
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.vfs.VirtualFile;

public final class DbSrcUtils {
  /**
   * Always null here, even when create asks for a new file.
   */
  public static VirtualFile findDbSrcFile(DbDataSource dataSource, DasObject object, boolean create) { return null; }
}
