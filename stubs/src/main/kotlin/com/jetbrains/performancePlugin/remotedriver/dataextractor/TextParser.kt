// Stand-in for the performance-testing plug-in's UI-test driver: the texts shown in a Swing component tree.
package com.jetbrains.performancePlugin.remotedriver.dataextractor

import com.intellij.driver.model.TextData
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

object TextParser {
  fun textOf(component: Component): String? = when (component) {
    is JLabel -> component.text
    is AbstractButton -> component.text
    is JTextComponent -> component.text
    else -> null
  }?.takeIf { it.isNotEmpty() }

  /** Each shown text under the component, with where it is relative to the component. */
  fun parseComponent(component: Component): List<TextData> {
    val texts = mutableListOf<TextData>()
    fun visit(c: Component) {
      if (!c.isVisible) return
      textOf(c)?.let { texts += TextData(it, SwingUtilities.convertPoint(c, 0, 0, component)) }
      (c as? Container)?.components?.forEach(::visit)
    }
    visit(component)
    return texts
  }
}
