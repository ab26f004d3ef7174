// Stand-in for the host platform: the IDE's folders. The system folder is the setting idea.system.path (a system
// property), else ide-system under the temporary folder.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
  public static String getSystemPath() {
    return System.getProperty("idea.system.path", Path.of(System.getProperty("java.io.tmpdir"), "ide-system").toString());
  }
}
