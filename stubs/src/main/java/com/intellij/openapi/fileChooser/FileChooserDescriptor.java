// Stand-in for the host platform: what a file chooser lets the user choose.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  private String myTitle;

  public void setTitle(String title) { myTitle = title; }

  public String getTitle() { return myTitle; }

  public boolean isFileSelectable(VirtualFile file) {
    return file != null && (file.isDirectory() ? myChooseFolders : myChooseFiles) && (myFilter == null || myFilter.value(file));
  }

  private String myDescription;
  private VirtualFile[] myRoots = new VirtualFile[0];
  private com.intellij.openapi.util.Condition<? super VirtualFile> myFilter;

  public FileChooserDescriptor withTitle(String title) { myTitle = title; return this; }

  public FileChooserDescriptor withDescription(String description) { myDescription = description; return this; }

  public FileChooserDescriptor withRoots(VirtualFile... roots) { myRoots = roots; return this; }

  public FileChooserDescriptor withFileFilter(com.intellij.openapi.util.Condition<? super VirtualFile> filter) { myFilter = filter; return this; }
}
