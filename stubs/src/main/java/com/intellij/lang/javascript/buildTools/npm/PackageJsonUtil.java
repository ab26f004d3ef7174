// Stand-in for the JavaScript plug-in: finds package.json files.
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.openapi.vfs.VirtualFile;

public final class PackageJsonUtil {
  public static VirtualFile findChildPackageJsonFile(VirtualFile dir) {
    VirtualFile file = dir == null ? null : dir.findChild("package.json");
    return file != null && !file.isDirectory() ? file : null;
  }
}
