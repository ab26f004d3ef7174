// Stand-in for the host platform: the embedded browser, which is not here.
package com.intellij.ui.jcef

object JBCefApp {
  fun isSupported(): Boolean = false
}
