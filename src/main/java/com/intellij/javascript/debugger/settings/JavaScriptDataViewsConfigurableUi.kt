/*
 * Builds the settings page for the debugger's alternative object view: a checkbox that turns it on
 * and a sorted list of property names to show. reset copies settings.objectPresentation into the
 * checkbox and the list. isModified compares the two controls with the stored values, and apply
 * writes them back and then sends a change notice. The panel is built once in init, and the
 * checkbox field is assigned inside the first row because the second row reads it.
 */
package com.intellij.javascript.debugger.settings

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.ui.SortedListModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import javax.swing.JComponent
import javax.swing.JPanel

class JavaScriptDataViewsConfigurableUi : ConfigurableUi<JavaScriptDebuggerSettings> {
  /**
   * Sorted case-insensitively, so names added as "b" then "A" are listed as "A", "b".
   */
  private val propertiesListModel = SortedListModel<String>(String.CASE_INSENSITIVE_ORDER)
  private lateinit var enableAlternativeObjectView: JBCheckBox

  private val panel: DialogPanel

  init {
    panel = panel {
      row {
        checkBox(JSDebuggerBundle.message("checkbox.text.show.the.following.properties.for.object.node"))
          .applyToComponent {
            // This must run before the next row's enabledIf reads the field during init; an
            // unassigned lateinit would throw there.
            enableAlternativeObjectView = this
          }
      }
      row {
        // The properties list is enabled only while the checkbox is ticked.
        cell(createPropertiesPanel()).align(AlignX.FILL).enabledIf(enableAlternativeObjectView.selected)
      }
    }
  }

  override fun getComponent(): JComponent = panel

  private fun createPropertiesPanel(): JPanel {
    return ToolbarDecorator.createDecorator(JBList(propertiesListModel))
      .setAddAction {
        val name = Messages.showInputDialog(panel, JSDebuggerBundle.message("label.text.specify.property.name"), JSDebuggerBundle.message("dialog.title.add.property"), null)
        // A null result means the dialog was cancelled, so nothing is added.
        if (name != null) {
          propertiesListModel.add(name)
        }
      }
      .disableUpAction()
      .disableDownAction()
      .createPanel()
  }

  override fun isModified(settings: JavaScriptDebuggerSettings) = enableAlternativeObjectView.isSelected != settings.objectPresentation.isEnabled ||
                                                        propertiesListModel.items != settings.objectPresentation.propertiesToShow

  override fun apply(settings: JavaScriptDebuggerSettings) {
    val objectPresentation = settings.objectPresentation
    objectPresentation.isEnabled = enableAlternativeObjectView.isSelected
    objectPresentation.propertiesToShow = propertiesListModel.items
    // Reports only an object-presentation change, not a stepping change.
    JavaScriptDebuggerSettings.onSettingsChanged(objectPresentationModified = true, steppingModified = false)
  }

  override fun reset(settings: JavaScriptDebuggerSettings) {
    val objectPresentation = settings.objectPresentation
    enableAlternativeObjectView.isSelected = objectPresentation.isEnabled
    // Replaces the whole list with the stored names; the model re-sorts them.
    propertiesListModel.setAll(objectPresentation.propertiesToShow)
  }
}
