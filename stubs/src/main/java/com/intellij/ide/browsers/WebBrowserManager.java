// Stand-in for the host platform: the browser settings. One Chrome-family browser, Chromium, whose path is the system
// property browser.chrome.path (default /usr/bin/chromium); a browser whose program is missing is not listed.
package com.intellij.ide.browsers;

import com.intellij.openapi.util.Condition;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class WebBrowserManager {
  private static final WebBrowserManager INSTANCE = new WebBrowserManager();

  public static WebBrowserManager getInstance() { return INSTANCE; }

  /**
   * Lists at most one browser, Chrome, unlike the platform, whose settings hold browsers of
   * several families.
   */
  public List<WebBrowser> getBrowsers() {
    List<WebBrowser> result = new ArrayList<>();
    String path = System.getProperty("browser.chrome.path", "/usr/bin/chromium");
    if (Files.isExecutable(Path.of(path))) {
      result.add(new WebBrowser(UUID.nameUUIDFromBytes("Chrome".getBytes(StandardCharsets.UTF_8)), "Chrome", BrowserFamily.CHROME, path));
    }
    return result;
  }

  public List<WebBrowser> getBrowsers(Condition<? super WebBrowser> condition) {
    return getBrowsers().stream().filter(condition::value).toList();
  }

  public WebBrowser getFirstBrowserOrNull(BrowserFamily family) {
    return getBrowsers().stream().filter(it -> it.getFamily() == family).findFirst().orElse(null);
  }

  public WebBrowser getFirstBrowser(BrowserFamily family) {
    WebBrowser browser = getFirstBrowserOrNull(family);
    if (browser == null) throw new IllegalStateException("No browser of family " + family);
    return browser;
  }

  public WebBrowser findBrowserById(String idOrName) {
    return getBrowsers().stream().filter(it -> it.getId().toString().equals(idOrName) || it.getName().equals(idOrName)).findFirst().orElse(null);
  }
}
