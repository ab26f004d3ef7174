// Stand-in for the host platform: the system's "open" command.
package com.intellij.execution.util;

public final class ExecUtil {
  public static String getOpenCommandPath() { return "/usr/bin/open"; }
}
