/*
 * Asks the project's join link manager for a non-debug link, with nothing to do afterwards; it
 * does nothing without a project.
 */
package com.intellij.cwm.plugin.join

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class GetJoinLinkAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    BackendJoinLinkManager.getInstance(project).createJoinLink(false) {}
  }
}
