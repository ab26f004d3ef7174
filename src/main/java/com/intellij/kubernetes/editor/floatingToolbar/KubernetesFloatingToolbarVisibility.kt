/*
 * Defines the three toolbar visibility modes and maps each one to its localized popup label.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * When the Kubernetes toolbar shows over a manifest's editor.
 */
enum class KubernetesFloatingToolbarVisibility {
  ALWAYS,
  ON_MOUSE_MOVEMENT,
  NEVER,
}

/**
 * The when has no else branch, so a new mode does not compile until its bundle key is added here.
 */
fun KubernetesFloatingToolbarVisibility.toPopupItemText(): String = when (this) {
  KubernetesFloatingToolbarVisibility.ALWAYS -> KubernetesBundle.message("floating.toolbar.visibility.always")
  KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> KubernetesBundle.message("floating.toolbar.visibility.on.mouse.movement")
  KubernetesFloatingToolbarVisibility.NEVER -> KubernetesBundle.message("floating.toolbar.visibility.never")
}
