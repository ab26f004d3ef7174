/*
 * Binds a debuggable process configuration's input path, parameters and executable to text fields
 * stacked on a vertical panel. A subclass builds the panel in createEditor and must also store it
 * in panel, because reset and apply read that field and a lateinit field throws if it is read
 * before it is assigned. Reset shows null as empty text. Apply turns blank text back into null, so
 * an empty executable field clears the setting and the configuration then falls back to its
 * default.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The settings of a [DebuggableProcessRunConfigurationBase]: its input, parameters and executable.
 */
abstract class DebuggableProcessRunConfigurationEditor<T : DebuggableProcessRunConfigurationBase>(protected val project: Project) : SettingsEditor<T>() {
  lateinit var panel: DebuggableProgramParametersPanel

  abstract override fun createEditor(): DebuggableProgramParametersPanel

  /**
   * The arguments allow single files only: no folders, no jars and no multiple selection.
   */
  fun createExePathDescriptor(): FileChooserDescriptor = FileChooserDescriptor(true, false, false, false, false, false)

  /**
   * By default the input may be a file or a folder; subclasses can narrow this.
   */
  open fun createInputPathDescriptor(): FileChooserDescriptor = FileChooserDescriptor(true, true, false, false, false, false)

  override fun resetEditorFrom(configuration: T) {
    panel.inputPathField.text = configuration.inputPath ?: ""
    panel.programParametersField.text = configuration.programParameters ?: ""
    // The exePath getter falls back to the computed default, so a configuration with no executable
    // set shows that default here.
    panel.exePathField.text = configuration.exePath ?: ""
  }

  override fun applyEditorTo(configuration: T) {
    configuration.inputPath = panel.inputPathField.text.ifBlank { null }
    configuration.programParameters = panel.programParametersField.text.ifBlank { null }
    // This goes through the exePath setter, which runs correctExePath on any non-null text.
    configuration.exePath = panel.exePathField.text.ifBlank { null }
  }

  /** The fields, each with its label; the descriptors tell what the browse buttons may choose. */
  open class DebuggableProgramParametersPanel(protected val project: Project,
                                              val exePathDescriptor: FileChooserDescriptor,
                                              val inputPathDescriptor: FileChooserDescriptor) : JPanel() {
    private val inputPathLabel = JLabel("Input:")
    private val programParametersLabel = JLabel("Parameters:")
    private val exePathLabel = JLabel("Executable:")
    val inputPathField = TextFieldWithBrowseButton()
    val programParametersField = javax.swing.JTextField()
    val exePathField = TextFieldWithBrowseButton()

    init {
      // initComponents is open and runs during construction, so a subclass override runs before
      // the subclass's own fields are initialized and must not rely on them.
      @Suppress("LeakingThis")
      initComponents()
    }

    open fun initComponents() {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      for (component in listOf<JComponent>(inputPathLabel, inputPathField, programParametersLabel, programParametersField, exePathLabel, exePathField)) {
        add(component)
      }
    }

    fun inputPathLabel(text: String) = apply { inputPathLabel.text = text }

    fun programParametersLabel(text: String) = apply { programParametersLabel.text = text }

    fun exePathLabel(text: String) = apply { exePathLabel.text = text }
  }
}
