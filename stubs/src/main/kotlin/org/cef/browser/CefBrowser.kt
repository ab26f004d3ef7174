// Stand-in for the embedded browser's native side (JCEF): the browser of a panel, which prints the scripts it is given.
package org.cef.browser

import com.intellij.ui.jcef.JBCefBrowserBase
import java.awt.Component
import javax.swing.JPanel

class CefBrowser(private val owner: JBCefBrowserBase) {
  @Volatile
  var url: String? = null
  val uiComponent: Component = JPanel()

  /**
   * JCEF runs the code in the page; here it only goes to the owner.
   */
  fun executeJavaScript(code: String, url: String?, line: Int) = owner.run { executedScript(code) }
}

class CefFrame
