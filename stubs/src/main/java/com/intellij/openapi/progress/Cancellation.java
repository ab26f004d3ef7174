// Stand-in for the host platform: the cancellation check of running work (an interrupted thread counts as cancelled).
package com.intellij.openapi.progress;

import java.util.concurrent.CancellationException;

public final class Cancellation {
  public static void checkCancelled() {
    if (Thread.currentThread().isInterrupted()) throw new CancellationException();
  }
}
