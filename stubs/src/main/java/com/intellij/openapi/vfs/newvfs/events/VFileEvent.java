// Stand-in for the host platform: a file system event.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final Object myRequestor;

  protected VFileEvent(Object requestor) { myRequestor = requestor; }

  public Object getRequestor() { return myRequestor; }

  public abstract VirtualFile getFile();
}
