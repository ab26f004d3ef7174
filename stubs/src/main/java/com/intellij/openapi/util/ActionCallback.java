// Stand-in for the host platform: the callback of a UI request (the headless UI has done it by the time it answers).
package com.intellij.openapi.util;

public class ActionCallback {
  /** Runs the runnable once the request is done or rejected: here at once. */
  public ActionCallback doWhenProcessed(Runnable runnable) {
    runnable.run();
    return this;
  }
}
