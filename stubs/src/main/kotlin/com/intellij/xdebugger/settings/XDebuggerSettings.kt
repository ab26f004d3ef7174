// Stand-in for the host platform: a debugger's settings (registered as xdebugger.settings), giving the settings pages of
// each category.
package com.intellij.xdebugger.settings

import com.intellij.openapi.options.Configurable

enum class DebuggerSettingsCategory { ROOT, GENERAL, DATA_VIEWS, STEPPING, HOTSWAP }

abstract class XDebuggerSettings<T>(val id: String) {
  open fun createConfigurables(category: DebuggerSettingsCategory): Collection<Configurable> = emptyList()
}
