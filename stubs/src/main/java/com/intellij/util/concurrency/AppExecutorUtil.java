// Stand-in for the host platform: the application's pooled executor.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppExecutorUtil {
  private static final ExecutorService ourExecutor = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationPool");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Due tasks run on this one thread in turn; the host's scheduler hands them to its pool.
   */
  private static final ScheduledExecutorService ourScheduled = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "ApplicationScheduled");
    thread.setDaemon(true);
    return thread;
  });

  public static ExecutorService getAppExecutorService() { return ourExecutor; }

  public static ScheduledExecutorService getAppScheduledExecutorService() { return ourScheduled; }
}
