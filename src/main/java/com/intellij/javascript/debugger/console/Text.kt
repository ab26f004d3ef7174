/*
 * A plain console text entry whose JS props carry one style class, derived from its content type
 * through getSelectorName, so the matching generated stylesheet rule applies.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

class Text(text: String, contentType: ConsoleViewContentType, coloredText: SimpleColoredText? = null, userStyle: String? = null) : PrintableEntity(text, contentType, coloredText, userStyle) {
  override fun getJSType(): String = "text"

  override fun getJSProps(): MutableMap<String, Any> =
    super.getJSProps().also { jsProps: MutableMap<String, Any> ->
      jsProps["styleClasses"] = listOf(getSelectorName(contentType))
    }
}
