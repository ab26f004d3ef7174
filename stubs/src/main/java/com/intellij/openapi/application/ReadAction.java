// Stand-in for the host platform: computations under the read lock (there is no write thread here).
package com.intellij.openapi.application;

import java.util.concurrent.Callable;

public final class ReadAction {
  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E { action.run(); }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) { return new NonBlockingReadAction<>(task); }
}
