// Stand-in for the host platform: hands file system events to the registered listeners.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VirtualFileManager {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  private final List<AsyncFileListener> myListeners = new CopyOnWriteArrayList<>();

  public static VirtualFileManager getInstance() { return ourInstance; }

  public void addAsyncFileListener(AsyncFileListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  void fireEvents(List<? extends VFileEvent> events) {
    for (AsyncFileListener listener : myListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) applier.afterVfsChange();
    }
  }
}
