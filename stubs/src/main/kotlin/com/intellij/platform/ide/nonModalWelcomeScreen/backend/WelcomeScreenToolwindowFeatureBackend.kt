// Stand-in for the host platform: a welcome-screen feature that opens a tool window.
package com.intellij.platform.ide.nonModalWelcomeScreen.backend

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

abstract class WelcomeScreenToolwindowFeatureBackend {
  abstract val featureKey: String
  abstract val toolWindowId: String

  fun onFeatureOpened(project: Project) = ToolWindowManager.getInstance(project).activateToolWindow(toolWindowId)

  companion object {
    val EP_NAME = ExtensionPointName<WelcomeScreenToolwindowFeatureBackend>("com.intellij.welcomeScreen.toolwindowFeatureBackend")
  }
}
