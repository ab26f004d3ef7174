/*
 * Attaches one shared popup handler as a mouse listener to each component the tree watcher visits.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.ui.ComponentTreeWatcher
import com.intellij.ui.PopupHandler

import java.awt.Component

class PopupHandlerInstaller(
  private val popupHandler: PopupHandler,
  classes: Array<Class<*>>,
) : ComponentTreeWatcher(classes) {

  override fun processComponent(comp: Component) {
    // The check keeps a component from getting a second popup handler.
    if (comp.mouseListeners.find { it is PopupHandler } != null) return
    comp.addMouseListener(popupHandler)
  }

  override fun unprocessComponent(component: Component?) = Unit
}
