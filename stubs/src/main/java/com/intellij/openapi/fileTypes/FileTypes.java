// Stand-in for the host platform: the standard file types.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
  /**
   * This is a separate object from UnknownFileType.INSTANCE, unlike in the platform.
   */
  public static final FileType UNKNOWN = new FileType() {
    @Override public String toString() { return "UNKNOWN"; }
  };
}
