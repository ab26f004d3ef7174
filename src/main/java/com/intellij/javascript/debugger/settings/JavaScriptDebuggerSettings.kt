package com.intellij.javascript.debugger.settings

/**
 * The JavaScript debugger's settings: how objects are presented in the variables view.
 */
class JavaScriptDebuggerSettings {
  class ObjectPresentation {
    var isEnabled: Boolean = false
    var propertiesToShow: List<String> = emptyList()
  }

  val objectPresentation = ObjectPresentation()

  companion object {
    private val instance = JavaScriptDebuggerSettings()

    @JvmStatic
    fun getInstance(): JavaScriptDebuggerSettings = instance
  }
}
