// Stand-in for the host platform: the UI DSL (a panel of rows of components, built as Swing headless).
package com.intellij.ui.dsl.builder

import com.intellij.ui.components.JBCheckBox
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

class DialogPanel : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }
}

class Cell<T : JComponent>(val component: T) {
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  fun align(align: AlignX): Cell<T> = this

  /** The component is enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Cell<T> = also {
    fun enable(component: java.awt.Component, enabled: Boolean) {
      component.isEnabled = enabled
      (component as? java.awt.Container)?.components?.forEach { enable(it, enabled) }
    }
    enable(component, predicate.invoke())
    predicate.addListener { enable(component, it) }
  }
}

enum class AlignX { LEFT, CENTER, RIGHT, FILL }

class Row(private val panel: JPanel) {
  fun checkBox(text: String): Cell<JBCheckBox> = Cell(JBCheckBox(text)).also { panel.add(it.component) }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { panel.add(component) }
}

class Panel(private val dialogPanel: DialogPanel) {
  fun row(init: Row.() -> Unit) {
    val row = JPanel()
    Row(row).init()
    dialogPanel.add(row)
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }
