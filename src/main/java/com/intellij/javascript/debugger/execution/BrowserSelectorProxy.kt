package com.intellij.javascript.debugger.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import javax.swing.JComboBox
import javax.swing.JComponent

/**
 * The browser chooser of the settings editor: the configured browsers of a family (Chrome by default), chosen by id; in
 * split mode (registry js.debugger.browser.split) the browsers of the client, whose browser the debugger starts.
 */
class BrowserSelectorProxy private constructor(browsers: List<WebBrowser>, private val remote: RemoteBrowserSelector? = null) {
  /**
   * Each browser is shown by its name, and a null item, with no selection, shows as an empty
   * label.
   */
  private val comboBox = JComboBox(browsers.toTypedArray()).also { combo ->
    combo.setRenderer { _, value, _, _, _ -> javax.swing.JLabel(value?.name ?: "") }
  }

  /**
   * In split mode the remote selector's component replaces the combo box, which then stays empty.
   */
  val mainComponent: JComponent
    get() = remote?.mainComponent ?: comboBox

  /** The chosen browser's id; an id no browser has selects none. */
  var selectedBrowserId: String?
    get() = if (remote != null) remote.selectedBrowserId else (comboBox.selectedItem as WebBrowser?)?.id?.toString()
    set(value) {
      // In split mode the id is passed to the remote selector as it is, without looking it up
      // here.
      if (remote != null) remote.selectedBrowserId = value
      else comboBox.selectedItem = (0 until comboBox.itemCount).map { comboBox.getItemAt(it) }.firstOrNull { it.id.toString() == value }
    }

  companion object {
    /**
     * A null family lists the browsers of every family.
     */
    fun create(project: Project, family: BrowserFamily? = BrowserFamily.CHROME): BrowserSelectorProxy =
      if (Registry.`is`("js.debugger.browser.split")) BrowserSelectorProxy(emptyList(), RemoteBrowserSelector(project, family, ClientId.current))
      else BrowserSelectorProxy(WebBrowserManager.getInstance().getBrowsers { family == null || it?.family == family })
  }
}
