// Stand-in for the host platform: a running process as the IDE sees it: its output, its end and exit code.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile Integer myExitCode;

  private volatile boolean myStartNotified;

  public void addProcessListener(ProcessListener listener) { myListeners.add(listener); }

  /** The listener goes when the disposable is disposed. */
  public void addProcessListener(ProcessListener listener, com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void startNotify() {
    myStartNotified = true;
    myListeners.forEach(listener -> listener.startNotified(new ProcessEvent(this)));
  }

  public boolean isStartNotified() { return myStartNotified; }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    myListeners.forEach(listener -> listener.onTextAvailable(new ProcessEvent(this, text), outputType));
  }

  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      if (myExitCode != null) return;
      myExitCode = exitCode;
    }
    myListeners.forEach(listener -> listener.processTerminated(new ProcessEvent(this, "", exitCode)));
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() { notifyProcessTerminated(0); }

  public boolean isProcessTerminated() { return myExitCode != null; }

  public boolean waitFor(long timeoutMillis) throws InterruptedException { return myTerminated.await(timeoutMillis, TimeUnit.MILLISECONDS); }

  /**
   * Only calls destroyProcessImpl; the platform's handler first tells its listeners that the
   * process will terminate.
   */
  public void destroyProcess() { destroyProcessImpl(); }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();
}
