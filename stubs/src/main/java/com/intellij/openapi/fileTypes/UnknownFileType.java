// Stand-in for the host platform: the type of a file no registered type claims.
package com.intellij.openapi.fileTypes;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();

  @Override public String getName() { return "UNKNOWN"; }
}
