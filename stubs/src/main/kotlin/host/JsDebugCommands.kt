// Stand-in for the host platform: the launcher's commands for debugging JavaScript (line breakpoints, a Node.js run
// configuration started under the registered debug runner, stepping, resuming, evaluating, waiting for the end).
package host

import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.javascript.nodejs.execution.NodeJsRunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.XDebugSessionImpl
import java.nio.file.Path

/** How long a command waits for the debugged program to pause or end. */
internal const val WAIT_SECONDS = 30L

internal val Launcher.session: XDebugSessionImpl
  get() = XDebuggerManager.getInstance(project).currentSession ?: error("no debug session")

/** Waits until the session pauses (the session prints the pause) or ends. */
internal fun Launcher.awaitPauseOrEnd() {
  if (session.awaitPause(WAIT_SECONDS) == null && !session.isStopped) println("(still running)")
}

/** Runs the configuration with the executor under the registered runner and waits until the debug session it starts is there. */
internal fun Launcher.startSession(configuration: com.intellij.execution.configurations.RunProfile, executor: com.intellij.execution.Executor) {
  val manager = XDebuggerManager.getInstance(project)
  val before = manager.currentSession
  runConfiguration(configuration, executor)
  Background.waitUntil(WAIT_SECONDS) { manager.currentSession !== before }
}

internal val jsDebugCommands: Map<String, Command>
  get() = mapOf(
    "js-breakpoint" to { argument ->
      // <file>:<line> [if <condition>] [log <expression>]
      val match = Regex("""(\S+):(\d+)(?:\s+if\s+(.+?))?(?:\s+log\s+(.+))?""").matchEntire(argument.trim()) ?: error("usage: js-breakpoint <file>:<line> [if <condition>] [log <expression>]")
      val (path, line, condition, log) = match.destructured
      @Suppress("UNCHECKED_CAST")
      val type = ExtensionPointName<Any>("com.intellij.xdebugger.breakpointType").extensionList.filterIsInstance<XLineBreakpointType<*>>().first()
        as XLineBreakpointType<XBreakpointProperties<*>?>
      val fileUrl = "file://" + Path.of(project.basePath).resolve(path).toAbsolutePath().normalize().toString().replace('\\', '/')
      val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(
        type, fileUrl, line.toInt() - 1, null, condition.ifEmpty { null }, log.ifEmpty { null },
        if (log.isEmpty()) SuspendPolicy.ALL else SuspendPolicy.NONE)
      println("Line breakpoint at $breakpoint" + (if (condition.isNotEmpty()) " if $condition" else "") + (if (log.isNotEmpty()) " logging $log" else ""))
    },
    "js-debug" to { argument ->
      // <script> [arguments]: a Node.js run configuration, run with the Debug executor under the registered runner
      val words = argument.trim().split(Regex("\\s+"))
      val configuration = NodeJsRunConfiguration(project, words[0], programArgs = words.drop(1))
      startSession(configuration, DefaultDebugExecutor.getDebugExecutorInstance())
      awaitPauseOrEnd()
    },
    "js-step-over" to {
      session.stepOver()
      awaitPauseOrEnd()
    },
    "js-step-into" to {
      session.stepInto()
      awaitPauseOrEnd()
    },
    "js-resume" to {
      session.resume()
      awaitPauseOrEnd()
    },
    "js-evaluate" to { expression -> session.evaluate(expression) },
    "js-wait" to {
      if (!session.awaitEnd(WAIT_SECONDS)) println("(still running)")
    },
  )
