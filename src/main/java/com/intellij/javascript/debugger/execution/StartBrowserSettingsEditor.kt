/*
 * Connects the browser panel to the run configuration settings editor. Reset copies the holder's
 * StartBrowserSettings into the panel, and apply replaces them with a new object built from the
 * panel's current state.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.lang.javascript.buildTools.npm.rc.StartBrowserSettingsHolder
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

import javax.swing.JComponent

class StartBrowserSettingsEditor(project: Project) : SettingsEditor<StartBrowserSettingsHolder>() {
  private val panel = RemoteStartBrowserPanel(project)

  override fun resetEditorFrom(rc: StartBrowserSettingsHolder) {
    panel.setFromSettings(rc.startBrowserSettings)
  }

  @Throws(ConfigurationException::class)
  override fun applyEditorTo(rc: StartBrowserSettingsHolder) {
    rc.startBrowserSettings = panel.createSettings()
  }

  override fun createEditor(): JComponent {
    return panel.component
  }
}
