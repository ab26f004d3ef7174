// Stand-in for the host platform: the launcher's command for a JavaScript Debug run with coverage (a configuration of a
// page run with the Coverage executor under the registered runner; once the page has loaded the session is stopped,
// the browser closed, and the coverage view prints what it was handed).
package host

import com.intellij.coverage.CoverageExecutor
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.openapi.util.registry.Registry
import java.nio.file.Path
import java.util.concurrent.TimeUnit

internal val jsCoverageCommands: Map<String, Command>
  get() = mapOf(
    "js-coverage" to { page ->
      // <page>: a JavaScript Debug configuration of the page (a path in the project), run with the Coverage executor
      val type = ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType::class.java)
      val configuration = type.createTemplateConfiguration(project) as JavaScriptDebugConfiguration
      configuration.uri = "file://" + Path.of(project.basePath).resolve(page.trim())
      configuration.setGeneratedName()
      val start = synchronized(Host.events) { Host.events.size }
      val deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000
      startSession(configuration, CoverageExecutor.getInstance())
      // the page has loaded (and its timers of half a second have run)
      val process = session.debugProcess as JavaScriptDebugProcess<*>
      while (System.currentTimeMillis() < deadline &&
             process.mainVm?.evaluateContext?.evaluate("document.readyState")?.blockingGet(2, TimeUnit.SECONDS)?.value?.valueString != "complete") {
        Thread.sleep(100)
      }
      Thread.sleep(500)
      Registry.setOption("js.debugger.chrome.termination.policy", "WholeProcess")
      session.stop()
      if (!session.awaitEnd(WAIT_SECONDS)) println("(still running)")
      while (System.currentTimeMillis() < deadline && synchronized(Host.events) { Host.events.drop(start).none { it.startsWith("Coverage of") } }) {
        Thread.sleep(100)
      }
    },
  )
