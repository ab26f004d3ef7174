/*
 * Holds the JavaScript debugger's options for value presentation and stepping, and offers one
 * settings page for each of those two categories; both pages edit the shared instance. That
 * instance is the one registered on the debugger settings extension point, or a fresh object if
 * none is registered, and it is resolved once, lazily. After a change, callers report what
 * changed, and every open JavaScript debug session that has not stopped rebuilds its views.
 */
package com.intellij.javascript.debugger.settings

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SimpleConfigurable
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.settings.DebuggerSettingsCategory
import com.intellij.xdebugger.settings.XDebuggerSettings

/**
 * The JavaScript debugger's settings: how objects are presented in the variables view (Data Views page) and where
 * stepping does not go (Stepping page).
 */
class JavaScriptDebuggerSettings : XDebuggerSettings<JavaScriptDebuggerSettings>("javascript") {
  class ObjectPresentation {
    var isEnabled: Boolean = false
    var propertiesToShow: List<String> = emptyList()
  }

  val objectPresentation = ObjectPresentation()

  var isDoNotStepIntoLibraryCode: Boolean = false

  @Deprecated("Smart step into is always offered")
  var isAlwaysDoSmartStepInto: Boolean = false

  var isSteppingFiltersEnabled: Boolean = true

  private var filters: List<SteppingFilter> = emptyList()

  /** URL patterns of the scripts that stepping does not go into. */
  val steppingFilters: List<SteppingFilter>
    get() = filters

  fun setSteppingFilters(steppingFilters: List<SteppingFilter>) {
    // New SteppingFilter objects are stored, so later edits to the passed objects do not reach the
    // settings.
    filters = steppingFilters.map { SteppingFilter(it.isEnabled, it.urlPattern) }
  }

  /**
   * Any other category gets no pages.
   */
  override fun createConfigurables(category: DebuggerSettingsCategory): Collection<Configurable> = when (category) {
    DebuggerSettingsCategory.DATA_VIEWS -> listOf(SimpleConfigurable.create("debugger.dataViews.javascript", JSDebuggerBundle.message("js.settings.data.views"),
                                                                            JavaScriptDataViewsConfigurableUi::class.java) { getInstance() })
    DebuggerSettingsCategory.STEPPING -> listOf(SimpleConfigurable.create("debugger.stepping.javascript", JSDebuggerBundle.message("js.settings.stepping"),
                                                                          JavaScriptSteppingConfigurableUi::class.java) { getInstance() })
    else -> emptyList()
  }

  companion object {
    /**
     * Resolved on the first getInstance call and kept unchanged from then on.
     */
    private val registered by lazy {
      ExtensionPointName<XDebuggerSettings<*>>("com.intellij.xdebugger.settings").extensionList.filterIsInstance<JavaScriptDebuggerSettings>().firstOrNull()
      ?: JavaScriptDebuggerSettings()
    }

    @JvmStatic
    fun getInstance(): JavaScriptDebuggerSettings = registered

    /** The settings changed: the open JavaScript debug sessions show their views again. */
    fun onSettingsChanged(objectPresentationModified: Boolean, steppingModified: Boolean) {
      // Returns early when neither flag is set; otherwise only sessions that have not stopped are
      // rebuilt.
      if (!objectPresentationModified && !steppingModified) return
      for (project in ProjectManager.getInstance().openProjects) {
        for (process in XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)) {
          if (!process.session.isStopped) process.session.rebuildViews()
        }
      }
    }
  }
}
