// Stand-in for the host platform: the launcher's commands for the JavaScript debugger's console (print what it shows).
package host

import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.xdebugger.XDebuggerManager

/** Prints the debugger console of the current (or last) session once its printing has settled, with its gutter's links. */
internal val jsConsoleCommands: Map<String, Command>
  get() = mapOf(
    "js-console" to {
      val session = XDebuggerManager.getInstance(project).currentSession ?: error("no debug session")
      val console = (session.debugProcess as JavaScriptDebugProcess<*>).getJSConsoleView(false) as? LanguageConsoleBuilder.GutteredLanguageConsole
                    ?: error("no debugger console")
      var size = -1
      while (size != console.contentSize) {
        size = console.contentSize
        Thread.sleep(400)
      }
      console.printContent()
    },
  )
