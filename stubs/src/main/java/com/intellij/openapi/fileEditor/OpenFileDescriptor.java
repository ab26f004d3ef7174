// Stand-in for the host platform: a place in a file to navigate to.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final VirtualFile myFile;

  public OpenFileDescriptor(Project project, VirtualFile file) { myFile = file; }

  public VirtualFile getFile() { return myFile; }

  @Override
  public void navigate(boolean requestFocus) { host.Host.INSTANCE.log("Navigate to " + myFile.getName()); }
}
