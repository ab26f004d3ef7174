// Stand-in for the host platform: puts a banner over an editor; registered in plugin.xml as editorNotificationProvider.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.function.Function;

public interface EditorNotificationProvider {
  Function<? super FileEditor, ? extends JComponent> collectNotificationData(Project project, VirtualFile file);
}
