// Stand-in for the host platform: runs its task once after a delay, a new request replacing the pending one (on the
// host's pool, so the launcher waits for it).
package com.intellij.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class SingleAlarm {
  private final Runnable myTask;
  private final int myDelay;
  private final AtomicInteger myRequest = new AtomicInteger();

  /**
   * The parent is ignored; disposing it cancels no pending request.
   */
  public SingleAlarm(Runnable task, int delay, com.intellij.openapi.Disposable parentDisposable) {
    myTask = task;
    myDelay = delay;
  }

  public void cancelAndRequest() {
    int request = myRequest.incrementAndGet();
    com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        Thread.sleep(myDelay);
      }
      catch (InterruptedException e) {
        return;
      }
      if (myRequest.get() == request) {
        com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(myTask);
      }
    });
  }
}
