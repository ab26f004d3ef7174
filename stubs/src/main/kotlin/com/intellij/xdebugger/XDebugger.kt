// Stand-in for the host platform: the debugger API (debug process, its starter, sessions, source positions, the manager).
package com.intellij.xdebugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.ui.XDebugTabLayouter
import javax.swing.event.HyperlinkListener
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

abstract class XDebugProcess(val session: XDebugSession) {
  open fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = emptyArray()

  val processHandler: ProcessHandler? by lazy { doGetProcessHandler() }

  protected open fun doGetProcessHandler(): ProcessHandler? = null

  open fun createConsole(): ExecutionConsole? = null

  open fun createTabLayouter(): XDebugTabLayouter = XDebugTabLayouter()

  open fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {}

  open fun checkCanPerformCommands(): Boolean = true

  open val editorsProvider: com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider = com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider()

  /** Called once the session's tab is laid out. */
  open fun sessionInitialized() {}

  open val evaluator: XDebuggerEvaluator? get() = null

  open fun startStepOver(context: XSuspendContext?) {}

  open fun startStepInto(context: XSuspendContext?) {}

  open fun startStepOut(context: XSuspendContext?) {}

  open fun resume(context: XSuspendContext?) {}

  open fun stop() {}

  open fun stopAsync(): Promise<Any?> {
    stop()
    return resolvedPromise()
  }
}

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

interface XDebugSessionListener {
  fun sessionPaused() {}
  fun sessionResumed() {}
  fun sessionStopped() {}
  fun stackFrameChanged() {}
}

interface XSourcePosition {
  val file: VirtualFile
  val line: Int
  val offset: Int get() = -1

  /** Opens the file at the line (prints where). */
  fun createNavigatable(project: Project): com.intellij.pom.Navigatable =
    com.intellij.pom.Navigatable { host.Host.log("Navigate to ${file.name}:${line + 1}") }
}

class XExpression(val expression: String)

interface XDebugSession {
  val project: Project
  val runProfile: com.intellij.execution.configurations.RunProfile?
  val debugProcess: XDebugProcess
  val suspendContext: XSuspendContext?
  val currentStackFrame: XStackFrame?
  val currentPosition: XSourcePosition? get() = currentStackFrame?.sourcePosition
  val isStopped: Boolean
  val sessionName: String get() = runProfile?.name ?: ""
  fun initBreakpoints()
  fun breakpointReached(breakpoint: XBreakpoint<*>, evaluatedLogExpression: String?, suspendContext: XSuspendContext): Boolean
  fun positionReached(suspendContext: XSuspendContext)
  fun sessionResumed()
  fun setBreakpointVerified(breakpoint: XBreakpoint<*>)
  fun setBreakpointInvalid(breakpoint: XBreakpoint<*>, errorMessage: String?)
  fun reportMessage(message: String, type: MessageType, listener: HyperlinkListener? = null)
  fun rebuildViews()
  fun addSessionListener(listener: XDebugSessionListener)
  fun areBreakpointsMuted(): Boolean
  var isBreakpointMuted: Boolean
  /** The session tab's layout, null before it is shown. */
  val ui: com.intellij.execution.ui.RunnerLayoutUi?
  fun stop()
}

/** The host's debugger: its breakpoints and the sessions it starts. */
class XDebuggerManager private constructor(val project: Project) {
  val breakpointManager = XBreakpointManager()

  @Volatile
  var currentSession: XDebugSessionImpl? = null
    private set

  /**
   * Sessions are never removed here, so stopped sessions stay in this list and in what
   * getDebugProcesses returns. The platform drops a session from its current sessions when it
   * stops.
   */
  private val sessions = java.util.concurrent.CopyOnWriteArrayList<XDebugSessionImpl>()

  /** The debug processes of the class in the sessions started so far. */
  fun <T : XDebugProcess> getDebugProcesses(processClass: Class<T>): List<T> =
    sessions.mapNotNull { session -> runCatching { session.debugProcess }.getOrNull()?.takeIf { processClass.isInstance(it) }?.let { processClass.cast(it) } }

  fun startSession(environment: ExecutionEnvironment, starter: XDebugProcessStarter): XDebugSessionImpl {
    val session = XDebugSessionImpl(environment, this)
    sessions += session
    currentSession = session
    session.start(starter)
    return session
  }

  fun newSessionBuilder(starter: XDebugProcessStarter): XDebugSessionBuilder = XDebugSessionBuilder(this, starter)

  companion object {
    private val instances = HashMap<Project, XDebuggerManager>()

    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = synchronized(instances) { instances.getOrPut(project) { XDebuggerManager(project) } }
  }
}

/** Starts a session with the starter in an environment. */
class XDebugSessionBuilder internal constructor(private val manager: XDebuggerManager, private val starter: XDebugProcessStarter) {
  private var environment: ExecutionEnvironment? = null

  private var sessionName: String? = null

  fun environment(environment: ExecutionEnvironment): XDebugSessionBuilder = apply { this.environment = environment }

  fun sessionName(name: String): XDebugSessionBuilder = apply { sessionName = name }

  /**
   * The icon is ignored here, and showTab below is ignored too. The platform builder applies both
   * to the session's tab.
   */
  fun icon(icon: javax.swing.Icon?): XDebugSessionBuilder = this

  fun showTab(showTab: Boolean): XDebugSessionBuilder = this

  /** A session without a run configuration gets an environment whose profile is only its name. */
  fun startSession(): XSessionStartedResult = manager.startSession(environment ?: ExecutionEnvironment(
    manager.project, com.intellij.execution.executors.DefaultDebugExecutor.getDebugExecutorInstance(), null,
    object : com.intellij.execution.configurations.RunProfile {
      override fun getState(executor: com.intellij.execution.Executor, environment: ExecutionEnvironment) = null
      override fun getName() = sessionName ?: ""
    }), starter).let { XSessionStartedResult(it, it.runContentDescriptor) }
}

/** A started session and the run tab it shows in. */
class XSessionStartedResult(val session: XDebugSession, val runContentDescriptor: com.intellij.execution.ui.RunContentDescriptor)

object XDebuggerBundle {
  /**
   * This stub returns the key itself and never inserts the params. The platform looks the key up
   * in its resource bundle and formats the params into the message.
   */
  @JvmStatic
  fun message(key: String, vararg params: Any): String = key
}

/** A process handler for a debug session that has no process of its own; it ends when the session is stopped. */
open class DefaultDebugProcessHandler : ProcessHandler() {
  open fun isSilentlyDestroyOnClose(): Boolean = false

  override fun destroyProcessImpl() = notifyProcessTerminated(0)

  override fun detachProcessImpl() = notifyProcessTerminated(0)

  override fun detachIsDefault(): Boolean = true

  override fun getProcessInput(): java.io.OutputStream? = null
}

