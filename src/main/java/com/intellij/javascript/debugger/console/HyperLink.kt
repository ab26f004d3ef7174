/*
 * Models a console entry that carries optional hyperlink info and a link kind, and exposes that
 * kind to the page as a JS type string and a matching style class.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

class HyperLink(
  text: String,
  contentType: ConsoleViewContentType,
  val hyperlink: HyperlinkInfo?,
  val linkType: LinkType,
  coloredText: SimpleColoredText?= null) : PrintableEntity(text, contentType, coloredText) {

  /**
   * The when has no else branch, so each LinkType constant needs its own mapping here.
   */
  override fun getJSType(): String {
    return when (linkType) {
      LinkType.SOURCE -> "source-link"
      LinkType.BROWSER -> "browser-link"
      LinkType.MESSAGE -> "message-link"
    }
  }

  /**
   * Adds styleClasses to the parent's props, holding one class equal to the JS type; SOURCE, for
   * example, gives ["source-link"].
   */
  override fun getJSProps(): MutableMap<String, Any> {
    return super.getJSProps().apply {
      put("styleClasses", getJSStyles())
    }
  }

  private fun getJSStyles(): List<String> {
    return listOf(getJSType())
  }
}
