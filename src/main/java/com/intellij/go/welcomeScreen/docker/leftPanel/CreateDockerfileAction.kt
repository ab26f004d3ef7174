/*
 * Defines an action that, when a project is open, shows the welcome-screen new-file dialog titled
 * for a Dockerfile, using the static Dockerfile template.
 */
package com.intellij.go.welcomeScreen.docker.leftPanel

import com.goide.i18n.GoBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.nonModalWelcomeScreen.newFileDialog.TemplateName
import com.intellij.platform.ide.nonModalWelcomeScreen.newFileDialog.WelcomeScreenNewFileHandler

internal class CreateDockerfileAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // With no project in the event, the action does nothing.
    val project = e.project ?: return
    val title = GoBundle.message("go.non.modal.welcome.screen.create.file.dialog.title.dockerfile")
    WelcomeScreenNewFileHandler.showNewFileDialog(project, title, TemplateName.Static("Dockerfile")) {
      setDefaultFileName("Dockerfile")
    }
  }
}
