// Stand-in for the host platform: the file type registry (the file type manager's answer, UNKNOWN for none).
package com.intellij.openapi.fileTypes;

public final class FileTypeRegistry {
  private static final FileTypeRegistry ourInstance = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() { return ourInstance; }

  public FileType getFileTypeByFileName(String name) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(name);
    return type == null ? FileTypes.UNKNOWN : type;
  }
}
