// Stand-in for the database plug-in: finds an object's declaration in its source file (no sources are stored here).
package com.intellij.database.util;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class DbTargetUtil {
  public static Object calcTarget(Project project, VirtualFile file, DbElement element) { return null; }
}
