// Stand-in for the JavaScript plug-in: a run configuration that can start a browser after it starts.
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.ide.browsers.StartBrowserSettings;

public interface StartBrowserSettingsHolder {
  StartBrowserSettings getStartBrowserSettings();

  void setStartBrowserSettings(StartBrowserSettings settings);
}
