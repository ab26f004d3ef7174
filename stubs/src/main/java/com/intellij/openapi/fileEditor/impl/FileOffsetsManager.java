// Stand-in for the host platform: converts offsets in a file's text as stored (with its own line separators) to
// offsets in its document, where every line ends with "\n".
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

public final class FileOffsetsManager {
  private static final FileOffsetsManager ourInstance = new FileOffsetsManager();

  public static FileOffsetsManager getInstance() { return ourInstance; }

  /** The offset less the "\r"s of "\r\n" separators before it in the stored text. */
  public int getConvertedOffset(VirtualFile file, int originalOffset) {
    String text;
    try {
      text = file.contentsToString();
    }
    catch (java.io.IOException e) {
      return originalOffset;
    }
    int result = originalOffset;
    for (int i = 0; i + 1 < text.length() && i < originalOffset; i++) {
      if (text.charAt(i) == '\r' && text.charAt(i + 1) == '\n') result--;
    }
    return result;
  }
}
