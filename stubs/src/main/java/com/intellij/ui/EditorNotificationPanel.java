// Stand-in for the host platform: the banner over an editor: a status, a text and action links.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.util.LinkedHashMap;
import java.util.Map;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Warning }

  private final Status myStatus;
  private final JLabel myLabel = new JLabel();
  private final Map<String, Runnable> myActions = new LinkedHashMap<>();

  public EditorNotificationPanel(FileEditor fileEditor, Status status) {
    myStatus = status;
    add(myLabel);
  }

  public Status getStatus() { return myStatus; }

  public String getText() { return myLabel.getText(); }

  public void setText(String text) { myLabel.setText(text); }

  public JLabel createActionLabel(String text, Runnable action) {
    JLabel label = new JLabel(text);
    add(label);
    myActions.put(text, action);
    return label;
  }

  /** The action links by their text, in order. */
  public Map<String, Runnable> getActions() { return myActions; }
}
