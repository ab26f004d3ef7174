/*
 * Builds the debugger's stepping settings page: three checkboxes and a table of stepping filters,
 * where each filter has an enabled flag and a URL pattern. The panel and the table editor are
 * created once in init. reset loads the settings into the controls and the TableModelEditor,
 * isModified compares against the settings, and apply writes the values back before reporting a
 * stepping change. The filters checkbox must be assigned before the table row uses it for
 * enabledIf, and the edit dialogs use the finished panel as their parent.
 */
package com.intellij.javascript.debugger.settings

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.NonEmptyInputValidator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import com.intellij.util.Function
import com.intellij.util.ui.table.TableModelEditor
import javax.swing.JComponent

class JavaScriptSteppingConfigurableUi : ConfigurableUi<JavaScriptDebuggerSettings> {
  private lateinit var doNotStepIntoLibraryCodeCheckbox: JBCheckBox
  private lateinit var alwaysDoSmartStepIntoCheckbox: JBCheckBox
  private lateinit var steppingFiltersEnabledCheckbox: JBCheckBox
  /**
   * Assigned by createSteppingFiltersPanel while init runs, so reset, isModified and apply can use
   * it after construction.
   */
  private lateinit var steppingFiltersEditor: TableModelEditor<SteppingFilter>

  private val panel: DialogPanel

  init {
    panel = panel {
      row {
        checkBox(JSDebuggerBundle.message("javascript.debugger.settings.always.do.smart.step.into"))
          .applyToComponent {
            alwaysDoSmartStepIntoCheckbox = this
          }
      }
      row {
        checkBox(JSDebuggerBundle.message("checkbox.text.do.not.step.into.library.scripts"))
          .applyToComponent {
            doNotStepIntoLibraryCodeCheckbox = this
          }
      }
      row {
        checkBox(JSDebuggerBundle.message("checkbox.text.do.not.step.into.scripts"))
          .applyToComponent {
            steppingFiltersEnabledCheckbox = this
          }
      }
      row {
        // The filters table is enabled only while the filters checkbox is ticked.
        cell(createSteppingFiltersPanel()).align(AlignX.FILL).enabledIf(steppingFiltersEnabledCheckbox.selected)
      }
    }
  }

  override fun getComponent(): JComponent = panel

  private fun createSteppingFiltersPanel(): JComponent {
    // Two columns: a boolean column bound to isEnabled, then a text column bound to urlPattern.
    val columns: Array<TableModelEditor.EditableColumnInfo<SteppingFilter, *>> = arrayOf(
      object : TableModelEditor.EditableColumnInfo<SteppingFilter, Boolean>() {
        // Reports the primitive boolean class; the !! cannot fail for Boolean.
        override fun getColumnClass() = Boolean::class.javaPrimitiveType!!

        override fun valueOf(item: SteppingFilter) = item.isEnabled

        override fun setValue(item: SteppingFilter, value: Boolean) {
          item.isEnabled = value
        }
      },

      object : TableModelEditor.EditableColumnInfo<SteppingFilter, String>() {
        // A null pattern is shown as an empty cell.
        override fun valueOf(item: SteppingFilter): String = item.urlPattern ?: ""

        override fun setValue(item: SteppingFilter, value: String) {
          item.urlPattern = value
        }
      })
    val itemEditor = object : TableModelEditor.DialogItemEditor<SteppingFilter>() {
      // The copy carries the same flag and pattern, so changes made on it reach the listed item
      // only through applyEdited.
      override fun clone(item: SteppingFilter, forInPlaceEditing: Boolean) = SteppingFilter(item.isEnabled, item.urlPattern)

      override fun getItemClass() = SteppingFilter::class.java

      // Opens an input dialog prefilled with the current pattern; NonEmptyInputValidator rejects
      // empty text. On cancel the result is null and the item is left unchanged. Otherwise the
      // pattern is set on the object that mutator returns.
      override fun edit(item: SteppingFilter, mutator: Function<in SteppingFilter, out SteppingFilter>, isAdd: Boolean) {
        val pattern = Messages.showInputDialog(panel, JSDebuggerBundle.message("label.text.specify.url.pattern"),
                                               JSDebuggerBundle.message("dialog.title.stepping.filter"), null, item.urlPattern,
                                               NonEmptyInputValidator())
        if (pattern != null) {
          mutator.`fun`(item).urlPattern = pattern
        }
      }

      override fun applyEdited(oldItem: SteppingFilter, newItem: SteppingFilter) {
        // Only the pattern is copied back; the enabled flag is changed directly on the item
        // through the boolean column's setValue.
        oldItem.urlPattern = newItem.urlPattern
      }

      // New filters are always created through the edit dialog.
      override fun isUseDialogToAdd() = true
    }
    steppingFiltersEditor = TableModelEditor(columns, itemEditor, JSDebuggerBundle.message("text.no.filters"))
    return steppingFiltersEditor.createComponent()
  }

  override fun reset(settings: JavaScriptDebuggerSettings) {
    doNotStepIntoLibraryCodeCheckbox.isSelected = settings.isDoNotStepIntoLibraryCode
    // isAlwaysDoSmartStepInto is deprecated, so the warning is suppressed here, in isModified and
    // in apply.
    @Suppress("DEPRECATION")
    alwaysDoSmartStepIntoCheckbox.isSelected = settings.isAlwaysDoSmartStepInto
    steppingFiltersEnabledCheckbox.isSelected = settings.isSteppingFiltersEnabled
    // Loads the filters into the table; the editor's isModified is measured against this state.
    steppingFiltersEditor.reset(settings.steppingFilters)
  }

  override fun isModified(settings: JavaScriptDebuggerSettings): Boolean {
    return doNotStepIntoLibraryCodeCheckbox.isSelected != settings.isDoNotStepIntoLibraryCode ||
           steppingFiltersEnabledCheckbox.isSelected != settings.isSteppingFiltersEnabled ||
           @Suppress("DEPRECATION")
           (alwaysDoSmartStepIntoCheckbox.isSelected != settings.isAlwaysDoSmartStepInto) ||
           steppingFiltersEditor.isModified
  }

  override fun apply(settings: JavaScriptDebuggerSettings) {
    settings.isDoNotStepIntoLibraryCode = doNotStepIntoLibraryCodeCheckbox.isSelected
    @Suppress("DEPRECATION")
    settings.isAlwaysDoSmartStepInto = alwaysDoSmartStepIntoCheckbox.isSelected
    settings.isSteppingFiltersEnabled = steppingFiltersEnabledCheckbox.isSelected
    // Filters are written only when the table changed, so an untouched table never calls
    // setSteppingFilters.
    if (steppingFiltersEditor.isModified) {
      settings.setSteppingFilters(steppingFiltersEditor.apply())
    }
    // Reports only a stepping change, not an object-presentation change.
    JavaScriptDebuggerSettings.onSettingsChanged(objectPresentationModified = false, steppingModified = true)
  }
}
