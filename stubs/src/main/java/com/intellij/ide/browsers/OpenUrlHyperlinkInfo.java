// Stand-in for the host platform: a console link that opens a URL in a browser (prints the URL it would open).
package com.intellij.ide.browsers;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.project.Project;

public final class OpenUrlHyperlinkInfo implements HyperlinkInfo {
  private final String myUrl;

  public OpenUrlHyperlinkInfo(String url) { myUrl = url; }

  /**
   * The browser argument is ignored in this stub.
   */
  public OpenUrlHyperlinkInfo(String url, Object browser) { myUrl = url; }

  public String getUrl() { return myUrl; }

  @Override public void navigate(Project project) { host.Host.INSTANCE.log("Open in browser: " + myUrl); }
}
