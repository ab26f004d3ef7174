// Stand-in for the host platform: what counts as an HTML file (by its extension here).
package com.intellij.xml.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public final class HtmlUtil {
  /**
   * Always empty here; the platform's lists the HTML file types.
   */
  public static FileType[] getHtmlFileTypes() { return FileType.EMPTY_ARRAY; }

  public static boolean isHtmlFile(VirtualFile file) {
    String name = file.getName().toLowerCase();
    return name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml");
  }
}
