// Stand-in for the host platform: the settings page of the configured web browsers.
package com.intellij.ide.browsers;

public final class BrowserSettings {
}
