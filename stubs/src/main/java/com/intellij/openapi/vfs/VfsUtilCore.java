// Stand-in for the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) { return file.toNioPath().toFile(); }

  public static String loadText(VirtualFile file) throws java.io.IOException { return file.contentsToString(); }
}
