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

class Cell<T : JComponent>(val component: T)

class Row(private val panel: JPanel) {
  fun checkBox(text: String): Cell<JBCheckBox> = Cell(JBCheckBox(text)).also { panel.add(it.component) }
}

class Panel(private val dialogPanel: DialogPanel) {
  fun row(init: Row.() -> Unit) {
    val row = JPanel()
    Row(row).init()
    dialogPanel.add(row)
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }
