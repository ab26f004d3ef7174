// Stand-in for the host platform: undo settings of a file (there is no undo here).
package com.intellij.openapi.command.undo;

public final class UndoUtil {
  public static void disableUndoFor(com.intellij.openapi.vfs.VirtualFile file) {}
}
