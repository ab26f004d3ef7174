/*
 * Logs usage events when the floating toolbar's context menu is shown or cancelled, without
 * reading the event passed in.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.ui.PopupMenuListenerAdapter
import javax.swing.event.PopupMenuEvent

internal class MyPopupMenuListener : PopupMenuListenerAdapter() {
  override fun popupMenuWillBecomeVisible(e: PopupMenuEvent?) {
    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log("floating-toolbar.context-menu.show")
  }

  override fun popupMenuCanceled(e: PopupMenuEvent?) {
    // Only cancellation is logged, so a menu that closes in any other way produces no event here.
    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log("floating-toolbar.context-menu.cancel")
  }
}
