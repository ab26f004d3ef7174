/*
 * Coroutine body that combines the applicability state with the visibility setting flow and hands
 * each combined result to a collector for the toolbar component. It runs until its scope is
 * cancelled, because combined state flows never complete.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettings
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableStateFlow

internal class ToolbarVisibilityUpdater(
  private val isApplicable: MutableStateFlow<Boolean>,
  private val settings: KubernetesFloatingToolbarSettings,
  private val component: FloatingToolbarComponent,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    isApplicable.combine(settings.visibilityFlow, CombineApplicabilityWithVisibility())
      .collect(ToolbarVisibilityCollector(component))
  }
}
