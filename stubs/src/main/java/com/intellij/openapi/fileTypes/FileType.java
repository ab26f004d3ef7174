// Stand-in for the host platform: a kind of file.
package com.intellij.openapi.fileTypes;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  default String getName() { return getClass().getSimpleName(); }

  default String getDefaultExtension() { return ""; }

  default javax.swing.Icon getIcon() { return null; }
}
