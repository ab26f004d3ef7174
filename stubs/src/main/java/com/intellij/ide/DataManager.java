// Stand-in for the host platform: the data an action sees at a component (the editor shown in it, its project and file).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;

import javax.swing.JComponent;
import java.awt.Component;

public final class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() { return ourInstance; }

  /**
   * Reads only an editor client property of this component, while the platform also asks its
   * parents.
   */
  public DataContext getDataContext(Component component) {
    Object editor = component instanceof JComponent ? ((JComponent)component).getClientProperty(CommonDataKeys.EDITOR.getName()) : null;
    return dataId -> {
      if (!(editor instanceof Editor e)) return null;
      if (CommonDataKeys.EDITOR.getName().equals(dataId)) return e;
      if (CommonDataKeys.PROJECT.getName().equals(dataId)) return e.getProject();
      if (CommonDataKeys.VIRTUAL_FILE.getName().equals(dataId)) return FileDocumentManager.getInstance().getFile(e.getDocument());
      return null;
    };
  }
}
