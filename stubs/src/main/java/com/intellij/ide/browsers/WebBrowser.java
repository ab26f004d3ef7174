// Stand-in for the host platform: a web browser configured in the IDE's browser settings.
package com.intellij.ide.browsers;

import com.intellij.ide.browsers.chrome.ChromeSettings;
import java.util.UUID;

/**
 * Final here with fixed fields, while the platform's WebBrowser is an abstract class.
 */
public final class WebBrowser {
  private final UUID myId;
  private final String myName;
  private final BrowserFamily myFamily;
  private final String myPath;

  public WebBrowser(UUID id, String name, BrowserFamily family, String path) {
    myId = id;
    myName = name;
    myFamily = family;
    myPath = path;
  }

  public UUID getId() { return myId; }

  public String getName() { return myName; }

  public BrowserFamily getFamily() { return myFamily; }

  public String getPath() { return myPath; }

  public Object getSpecificSettings() { return myFamily == BrowserFamily.CHROME ? new ChromeSettings() : null; }

  @Override
  public String toString() { return myName; }
}
