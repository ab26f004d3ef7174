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
  /** The component is enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Cell<T> = also {
    fun enable(component: java.awt.Component, enabled: Boolean) {
      component.isEnabled = enabled
      (component as? java.awt.Container)?.components?.forEach { enable(it, enabled) }
    }
    enable(component, predicate.invoke())
    predicate.addListener { enable(component, it) }
  }

  /**
   * Alignment is ignored here; the platform's UI DSL applies it.
   */
  fun align(align: AlignX): Cell<T> = this

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  /**
   * Shown as a tooltip here; the platform shows a comment label under the cell.
   */
  fun comment(text: String): Cell<T> = apply { component.toolTipText = text }

  /** The validation runs on each input; its answer is not shown here. */
  fun validationOnInput(validation: (T) -> Any?): Cell<T> = this
}

enum class AlignX { LEFT, CENTER, RIGHT, FILL }

class Row(private val panel: JPanel) {
  /** The row's components are enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row = also { Cell(panel).enabledIf(predicate) }

  fun checkBox(text: String): Cell<JBCheckBox> = Cell(JBCheckBox(text)).also { panel.add(it.component) }

  fun <T> comboBox(model: javax.swing.ComboBoxModel<T>): Cell<com.intellij.openapi.ui.ComboBox<T>> =
    Cell(com.intellij.openapi.ui.ComboBox(model, -1)).also { panel.add(it.component) }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { panel.add(component) }

  fun textFieldWithBrowseButton(project: com.intellij.openapi.project.Project? = null): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    cell(com.intellij.openapi.ui.TextFieldWithBrowseButton())

  /** The field; its browse button (not here) would choose with the descriptor. */
  fun textFieldWithBrowseButton(descriptor: com.intellij.openapi.fileChooser.FileChooserDescriptor,
                                project: com.intellij.openapi.project.Project?): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    textFieldWithBrowseButton(project)
}

class CollapsibleRow(val panel: JPanel) {
  var expanded: Boolean
    get() = panel.isVisible
    set(value) { panel.isVisible = value }
}

class Panel(private val dialogPanel: DialogPanel) {
  fun row(init: Row.() -> Unit): Row {
    val row = JPanel()
    dialogPanel.add(row)
    return Row(row).apply(init)
  }

  /** A row with a label before its components. */
  fun row(label: String, init: Row.() -> Unit) = row {
    cell(javax.swing.JLabel(label))
    init()
  }

  fun collapsibleGroup(title: String, init: Panel.() -> Unit): CollapsibleRow {
    val group = DialogPanel()
    group.border = javax.swing.BorderFactory.createTitledBorder(title)
    Panel(group).init()
    dialogPanel.add(group)
    return CollapsibleRow(group)
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }
