// Stand-in for the host platform: the Chrome-specific settings of a configured browser (none set here).
package com.intellij.ide.browsers.chrome;

import java.util.List;
import java.util.Map;

public final class ChromeSettings {
  /**
   * These are fixed empty values here; the platform returns what the user set for the browser.
   */
  public List<String> getAdditionalParameters() { return List.of(); }

  public boolean isUseCustomProfile() { return false; }

  public Map<String, String> getEnvironmentVariables() { return Map.of(); }
}
