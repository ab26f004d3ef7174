// Stand-in for the host platform: runs a request after a delay, unless its parent is disposed first.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Alarm {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Both arguments are ignored: requests always run on the one daemon thread, and disposal cancels
   * none.
   */
  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
  }

  public void addRequest(Runnable request, long delayMillis) {
    EXECUTOR.schedule(request, delayMillis, TimeUnit.MILLISECONDS);
  }
}
