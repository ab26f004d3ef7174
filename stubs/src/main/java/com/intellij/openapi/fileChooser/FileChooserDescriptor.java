// Stand-in for the host platform: what a file chooser lets the user choose.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;

  /**
   * The jar and multiple-selection flags are ignored in this stub.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  private String myTitle;
  private String myDescription;
  private java.util.function.Predicate<? super VirtualFile> myFileFilter = file -> true;
  private java.util.List<com.intellij.openapi.fileTypes.FileType> myExtensionFilter;

  /**
   * The label is ignored here.
   */
  public FileChooserDescriptor withExtensionFilter(String label, com.intellij.openapi.fileTypes.FileType... types) {
    myExtensionFilter = java.util.List.of(types);
    return this;
  }

  public FileChooserDescriptor withFileFilter(java.util.function.Predicate<? super VirtualFile> filter) { myFileFilter = filter; return this; }

  public FileChooserDescriptor withTitle(String title) { myTitle = title; return this; }

  public FileChooserDescriptor withDescription(String description) { myDescription = description; return this; }

  public String getDescription() { return myDescription; }

  /**
   * The roots are ignored here, while the platform limits the chooser to them.
   */
  public FileChooserDescriptor withRoots(VirtualFile... roots) { return this; }

  public void setTitle(String title) { myTitle = title; }

  public String getTitle() { return myTitle; }

  public boolean isFileSelectable(VirtualFile file) {
    return file != null && (file.isDirectory() ? myChooseFolders : myChooseFiles && (myExtensionFilter == null ||
                                                                   myExtensionFilter.stream().anyMatch(t -> file.getName().endsWith("." + t.getDefaultExtension()))))
           && myFileFilter.test(file);
  }
}
