// Stand-in for the host platform: the file chooser dialog; it picks the project file the launcher's input names
// (none: cancelled).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileChooser {
  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, com.intellij.util.Consumer<? super VirtualFile> callback) {
    String answer = host.Host.INSTANCE.nextAnswer();
    host.Host.INSTANCE.log("File chooser: " + descriptor.getTitle() + (descriptor.getDescription() == null ? "" : " (" + descriptor.getDescription() + ")") +
                           (toSelect == null ? "" : ", at " + toSelect.getPath()) + (answer == null ? " (cancelled)" : " -> " + answer));
    if (answer == null) return;
    // Answers are resolved against the project's base path, so a null project throws here, though
    // the platform accepts one.
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(project.getBasePath() + "/" + answer);
    if (file != null && descriptor.isFileSelectable(file)) callback.consume(file);
    else host.Host.INSTANCE.log("File chooser: " + answer + " cannot be chosen");
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, java.awt.Component parent, VirtualFile toSelect,
                                com.intellij.util.Consumer<? super VirtualFile> callback) {
    // The parent component is ignored.
    chooseFile(descriptor, project, toSelect, callback);
  }
}
