package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility

/**
 * Used as the transform for combining the applicability flow with the settings visibility flow.
 */
internal class CombineApplicabilityWithVisibility :
  suspend (Boolean, KubernetesFloatingToolbarVisibility) -> Pair<Boolean, KubernetesFloatingToolbarVisibility> {
  // Pairs the current applicability with the visibility setting to update the visibility of the FloatingToolbar.
  override suspend fun invoke(isApplicable: Boolean, visibility: KubernetesFloatingToolbarVisibility): Pair<Boolean, KubernetesFloatingToolbarVisibility> {
    // Combining the two values lets one collector react when either applicability or the
    // visibility setting changes.
    return isApplicable to visibility
  }
}
