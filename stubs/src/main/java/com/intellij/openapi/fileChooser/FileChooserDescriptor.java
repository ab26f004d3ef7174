// Stand-in for the host platform: what a file chooser offers.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private String myTitle;

  public void setTitle(String title) { myTitle = title; }

  public String getTitle() { return myTitle; }
}
