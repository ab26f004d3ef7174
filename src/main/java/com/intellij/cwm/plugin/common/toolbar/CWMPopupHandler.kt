package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.util.registry.Registry

/**
 * Read from the registry on each access, so a changed value applies at once.
 */
object CWMPopupHandler {
  /** The new start-session popup asks for the guests' permissions itself; otherwise the permissions dialog does. */
  val showNewStartSessionPopup: Boolean
    get() = Registry.`is`("codeWithMe.newStartSessionPopup")
}
