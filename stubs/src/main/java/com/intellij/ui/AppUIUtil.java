// Stand-in for the host platform: runs UI tasks on the host's event dispatch thread.
package com.intellij.ui;

public final class AppUIUtil {
  /**
   * This stub always queues the task. The platform runs it at once when already on the dispatch
   * thread.
   */
  public static void invokeOnEdt(Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(runnable, com.intellij.openapi.application.ModalityState.any());
  }
}
