// Stand-in for the host platform: shell helpers of command lines.
package com.intellij.execution;

public final class CommandLineUtil {
  public static String getWinShellName() { return "cmd.exe"; }
}
