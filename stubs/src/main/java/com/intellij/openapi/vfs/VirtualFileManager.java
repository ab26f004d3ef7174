// Stand-in for the host platform: hands file system events to the registered listeners.
package com.intellij.openapi.vfs;

import java.util.Map;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VirtualFileManager {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  private final List<AsyncFileListener> myListeners = new CopyOnWriteArrayList<>();

  public static VirtualFileManager getInstance() { return ourInstance; }

  private final Map<String, VirtualFileSystem> myFileSystems = new java.util.concurrent.ConcurrentHashMap<>();

  /** The file system registered in plugin.xml (virtualFileSystem) for the protocol. */
  public VirtualFileSystem getFileSystem(String protocol) {
    return myFileSystems.computeIfAbsent(protocol, p -> host.PluginXml.INSTANCE.extensionPoint("com.intellij.virtualFileSystem").stream()
      .filter(e -> p.equals(e.getAttributes().get("key"))).map(e -> (VirtualFileSystem)e.getInstance()).findFirst().orElse(null));
  }

  /** A file by its URL: file://path from the local file system, protocol://path from a registered file system. */
  public VirtualFile findFileByUrl(String url) {
    int i = url.indexOf("://");
    if (i < 0) return null;
    String protocol = url.substring(0, i);
    if (protocol.equals("file")) return LocalFileSystem.getInstance().findFileByPath(url.substring(i + 3));
    VirtualFileSystem fileSystem = getFileSystem(protocol);
    return fileSystem == null ? null : fileSystem.findFileByPath(url.substring(i + 3));
  }

  /** The path of a file://path URL. */
  public static String constructUrl(String protocol, String path) { return protocol + "://" + path; }

  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public void addAsyncFileListener(AsyncFileListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  void fireEvents(List<? extends VFileEvent> events) {
    // Each listener is applied right after it prepares; the platform prepares all listeners before
    // applying any.
    for (AsyncFileListener listener : myListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) applier.afterVfsChange();
    }
  }
}
