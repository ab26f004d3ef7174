// Stand-in for the host platform: a file property (such as its name) changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public final class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue) {
    super(requestor);
    myFile = file;
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  @Override
  public VirtualFile getFile() { return myFile; }

  public String getPropertyName() { return myPropertyName; }

  public Object getOldValue() { return myOldValue; }

  public Object getNewValue() { return myNewValue; }
}
