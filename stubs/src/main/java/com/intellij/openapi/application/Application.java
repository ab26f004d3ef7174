// Stand-in for the host platform: the application and its application-level services.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;
import host.Background;
import host.Container;
import kotlin.coroutines.EmptyCoroutineContext;

public final class Application implements Disposable {
  private final Container myContainer = new Container(null);
  private final MessageBus myMessageBus = new MessageBus(null);

  /** Runs the task on the host's pooled threads. */
  public java.util.concurrent.Future<?> executeOnPooledThread(Runnable task) {
    java.util.concurrent.FutureTask<Object> future = new java.util.concurrent.FutureTask<>(task, null);
    host.Background.INSTANCE.getPool().dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, future);
    return future;
  }

  /** Runs the task on the host's event dispatch thread. */
  public void invokeLater(Runnable task, ModalityState state) {
    // The modality state is ignored, while the platform waits until that modality allows the task.
    host.Background.INSTANCE.getEdt().dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, task);
  }

  /** Runs the task later on the event dispatch thread, unless the condition holds by then. */
  public void invokeLater(Runnable task, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(() -> { if (!expired.value(null)) task.run(); });
  }

  public <T> T getService(Class<T> serviceClass) { return myContainer.getService(serviceClass); }

  public Container getContainer() { return myContainer; }

  public MessageBus getMessageBus() { return myMessageBus; }

  /** Runs the action later on the event dispatch thread. */
  public void invokeLater(Runnable action) { Background.INSTANCE.getEdt().dispatch(EmptyCoroutineContext.INSTANCE, action); }

  public void assertIsNonDispatchThread() {
    if (Thread.currentThread().getName().equals("EDT")) throw new IllegalStateException("must not run on the event dispatch thread");
  }

  @Override
  public void dispose() { myContainer.dispose(); }

  /** Internal mode is off. */
  public boolean isInternal() { return false; }
}
