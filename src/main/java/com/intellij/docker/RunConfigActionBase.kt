/*
 * Base for the Docker gutter actions: subclasses put their work in execute, which actionPerformed
 * calls. DumbAware lets them run during indexing.
 */
package com.intellij.docker

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware

/**
 * An action of the Docker gutter menu.
 */
abstract class RunConfigActionBase(val helper: DockerRunConfigurationCreator) : AnAction(), DumbAware {
  abstract fun execute()

  override fun actionPerformed(e: AnActionEvent) = execute()
}
