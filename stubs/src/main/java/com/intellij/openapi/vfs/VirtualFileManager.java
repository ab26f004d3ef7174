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

  /** The local file of a file:// URL, when it exists. */
  public VirtualFile findFileByUrl(String url) {
    return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByNioFile(java.nio.file.Path.of(url.substring("file://".length()))) : null;
  }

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
