// Stand-in for the host platform: makes file chooser descriptors.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor singleFileOrDir() { return new FileChooserDescriptor(true, true, false, false, false, false); }

  /**
   * The type is ignored here; the platform filters by it.
   */
  public static FileChooserDescriptor createSingleFileDescriptor(com.intellij.openapi.fileTypes.FileType type) { return new FileChooserDescriptor(true, false, false, false, false, false); }
}
