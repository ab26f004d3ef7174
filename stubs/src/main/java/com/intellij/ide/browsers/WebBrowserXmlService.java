// Stand-in for the host platform: which files are HTML to a browser.
package com.intellij.ide.browsers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xml.util.HtmlUtil;

public final class WebBrowserXmlService {
  private static final WebBrowserXmlService INSTANCE = new WebBrowserXmlService();

  public static WebBrowserXmlService getInstance() { return INSTANCE; }

  public boolean isHtmlFile(VirtualFile file) { return HtmlUtil.isHtmlFile(file); }
}
