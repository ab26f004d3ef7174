// Stand-in for the host platform: a kind of file.
package com.intellij.openapi.fileTypes;

public interface FileType {
  /**
   * The platform requires these to be implemented; here they have defaults.
   */
  default String getName() { return getClass().getSimpleName(); }

  default String getDescription() { return getName(); }

  default String getDisplayName() { return getName(); }

  default String getDefaultExtension() { return ""; }

  default javax.swing.Icon getIcon() { return null; }

  FileType[] EMPTY_ARRAY = new FileType[0];
}
