// Stand-in for the host platform: the URLs a file is opened at in a browser. A file of the project is served by the
// built-in web server at http://localhost:<port>/<project folder>/<path>; a parameter-less URL is the only one.
package com.intellij.ide.browsers.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.xml.util.HtmlUtil;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import org.jetbrains.builtInWebServer.BuiltInWebServer;
import org.jetbrains.builtInWebServer.WebServerPathToFileManager;

public final class WebBrowserServiceImpl {
  /** The built-in server's URL of the element's HTML file; null for other files and files outside the project. */
  public static Url getDebuggableUrl(PsiElement element) {
    PsiFile file = element == null ? null : element instanceof PsiFile f ? f : element.getContainingFile();
    if (file == null || file.getVirtualFile() == null || !HtmlUtil.isHtmlFile(file.getVirtualFile())) return null;
    String path = WebServerPathToFileManager.getInstance(file.getProject()).getPath(file.getVirtualFile());
    if (path == null) return null;
    String project = Path.of(file.getProject().getBasePath()).getFileName().toString();
    return Urls.parseEncoded("http://localhost:" + BuiltInWebServer.port() + "/" + project + "/" + path);
  }

  public static Collection<Url> getDebuggableUrls(PsiElement element) {
    Url url = getDebuggableUrl(element);
    return url == null ? List.of() : List.of(url);
  }
}
