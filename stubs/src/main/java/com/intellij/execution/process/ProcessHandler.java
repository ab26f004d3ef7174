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

  public void addProcessListener(ProcessListener listener) { myListeners.add(listener); }

  public void startNotify() { myListeners.forEach(ProcessListener::startNotified); }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    myListeners.forEach(listener -> listener.onTextAvailable(text, outputType));
  }

  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      if (myExitCode != null) return;
      myExitCode = exitCode;
    }
    myListeners.forEach(listener -> listener.processTerminated(exitCode));
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() { notifyProcessTerminated(0); }

  public boolean isProcessTerminated() { return myExitCode != null; }

  public boolean waitFor(long timeoutMillis) throws InterruptedException { return myTerminated.await(timeoutMillis, TimeUnit.MILLISECONDS); }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();
}
