// Stand-in for the host platform: the embedded browser, which is not here unless the property `ide.browser.jcef.enabled`
// is true (then its headless stand-in in Jcef.kt serves).
package com.intellij.ui.jcef

object JBCefApp {
  fun isSupported(): Boolean = System.getProperty("ide.browser.jcef.enabled").toBoolean()
}
