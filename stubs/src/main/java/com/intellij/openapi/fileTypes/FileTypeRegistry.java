// Stand-in for the host platform: the file type registry (the file type manager's answer, UNKNOWN for none).
package com.intellij.openapi.fileTypes;

public final class FileTypeRegistry {
  private static final FileTypeRegistry ourInstance = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() { return ourInstance; }

  /** Tells a file's type by its first characters (registered as fileTypeDetector). */
  public interface FileTypeDetector {
    FileType detect(com.intellij.openapi.vfs.VirtualFile file, com.intellij.openapi.util.io.ByteSequence firstBytes, CharSequence firstCharsIfText);

    default int getDesiredContentPrefixLength() { return 1024; }
  }

  public FileType getFileTypeByFileName(String name) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(name);
    return type == null ? FileTypes.UNKNOWN : type;
  }
}
