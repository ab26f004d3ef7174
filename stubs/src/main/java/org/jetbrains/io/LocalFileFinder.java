// Stand-in for the host platform: finds local files by path.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class LocalFileFinder {
  public static VirtualFile findFile(String path) { return LocalFileSystem.getInstance().findFileByPath(path); }

  /** Whether the path's Windows drive exists (always, for a path that names none). */
  public static boolean windowsDriveExists(String path) { return true; }
}
