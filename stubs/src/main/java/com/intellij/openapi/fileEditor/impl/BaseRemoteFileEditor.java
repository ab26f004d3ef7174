// Stand-in for the host platform: an editor of a file whose content comes from elsewhere; it tells (prints) when the
// content has loaded or was rejected.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public abstract class BaseRemoteFileEditor implements FileEditor, PropertyChangeListener, Disposable {
  protected final Project myProject;
  private boolean myDisposed;

  protected BaseRemoteFileEditor(Project project) { myProject = project; }

  public abstract TextEditor getTextEditor();

  public abstract JComponent getComponent();

  public abstract JComponent getPreferredFocusedComponent();

  public abstract String getName();

  public void selectNotify() {}

  public void deselectNotify() {}

  public boolean isValid() { return !myDisposed; }

  protected void contentLoaded() {
    host.Host.INSTANCE.log("Editor " + getName() + " of " + getFile().getPath() + ": content loaded");
  }

  protected void contentRejected() {
    host.Host.INSTANCE.log("Editor " + getName() + " of " + getFile().getPath() + ": content rejected");
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {}

  @Override
  public void dispose() { myDisposed = true; }
}
