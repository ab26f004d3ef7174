// Stand-in for the host platform: the debugger's data-view settings (defaults).
package com.intellij.xdebugger.settings

class XDebuggerSettingsManager {
  class DataViewSettings {
    /**
     * Fixed at true here. The platform reads this from the user's debugger settings.
     */
    val isShowLibraryStackFrames: Boolean = true
  }

  val dataViewSettings = DataViewSettings()

  companion object {
    private val instance = XDebuggerSettingsManager()

    @JvmStatic
    fun getInstance(): XDebuggerSettingsManager = instance
  }
}
