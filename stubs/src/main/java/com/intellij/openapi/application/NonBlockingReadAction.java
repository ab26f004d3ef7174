// Stand-in for the host platform: a computation under the read lock, run at once or on an executor.
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myComputation;

  NonBlockingReadAction(Callable<? extends T> computation) { myComputation = computation; }

  /** Indexes are always ready here, so nothing waits. */
  public NonBlockingReadAction<T> inSmartMode(Project project) { return this; }

  public T executeSynchronously() {
    try {
      return myComputation.call();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public CancellablePromise<T> submit(Executor executor) {
    class Promise extends CompletableFuture<T> implements CancellablePromise<T> {}
    Promise promise = new Promise();
    executor.execute(() -> {
      try {
        // Unlike the platform, a write never cancels or restarts this computation.
        promise.complete(myComputation.call());
      }
      catch (Exception e) {
        promise.completeExceptionally(e);
      }
    });
    return promise;
  }
}
