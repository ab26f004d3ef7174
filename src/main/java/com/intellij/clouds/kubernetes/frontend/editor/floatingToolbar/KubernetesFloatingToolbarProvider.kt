package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.project.Project

private fun reportVisibilityChangedViaFloatingToolbarContextMenu(
  visibility: KubernetesFloatingToolbarVisibility,
  project: Project,
) {
  // The exhaustive when makes a new visibility value fail to compile until it is given an id for
  // the usage event.
  val newVisibilityId = when (visibility) {
    KubernetesFloatingToolbarVisibility.ALWAYS -> "always"
    KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> "on-mouse-move"
    KubernetesFloatingToolbarVisibility.NEVER -> "never"
  }
  KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT.log(
    project, newVisibilityId, "via-context-menu"
  )
}
