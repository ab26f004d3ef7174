// Stand-in for the host platform: a debug session and its UI. It prints what the UI would show: pauses with their
// frames and the top frame's variables, breakpoint states, logged breakpoint messages, evaluation results, the end.
package com.intellij.xdebugger.impl

import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.MessageType
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.XValuePresentation
import host.Host
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

class XDebugSessionImpl(val executionEnvironment: ExecutionEnvironment, private val manager: XDebuggerManager) : XDebugSession {
  override val project = executionEnvironment.project
  override val runProfile = executionEnvironment.runProfile
  override lateinit var debugProcess: XDebugProcess
  val id = com.intellij.platform.debugger.impl.rpc.XDebugSessionId(java.util.UUID.randomUUID())
  @Volatile
  override var suspendContext: XSuspendContext? = null
  @Volatile
  override var currentStackFrame: XStackFrame? = null
  @Volatile
  override var isStopped = false

  /** The debug tab's layout: its contents (the debugger's own Frames and Variables tabs, then what the process lays out). */
  override val ui = RunnerLayoutUi().apply { listOf("Frames", "Variables").forEach { contents += com.intellij.ui.content.Content(it, null, null) } }

  /** The debug tab: its layout. */
  val sessionTab: XDebugSessionTab? get() = XDebugSessionTab(ui)

  /** The session a start gave (the builder hands the session on as its result). */
  val session: XDebugSessionImpl get() = this

  val runContentDescriptor: com.intellij.execution.ui.RunContentDescriptor by lazy { com.intellij.execution.ui.RunContentDescriptor(runProfile?.name) }
  private val listeners = CopyOnWriteArrayList<XDebugSessionListener>()
  private val ended = CountDownLatch(1)
  @Volatile
  private var pause = CompletableFuture<String>()
  private var breakpointsInitialized = false

  fun start(starter: XDebugProcessStarter) {
    debugProcess = starter.start(this)
    Host.log("Debug session started: ${runProfile?.name}")
    val layouter = debugProcess.createTabLayouter()
    debugProcess.createConsole()?.let { layouter.registerConsoleContent(ui, it) }
    layouter.registerAdditionalContent(ui)
    debugProcess.sessionInitialized()
    val handler = debugProcess.processHandler
    handler?.addProcessListener(object : ProcessListener {
      override fun processTerminated(exitCode: Int) = stop()
    })
    handler?.startNotify()
    // The manager holds a single listener, so a later session's start replaces this one, and only
    // the newest session registers breakpoints added afterwards. The platform registers a new
    // breakpoint with every running session.
    manager.breakpointManager.addedListener = { breakpoint -> if (breakpointsInitialized && !isStopped) handlersOf(breakpoint).forEach { it.registerBreakpoint(breakpoint) } }
  }

  @Suppress("UNCHECKED_CAST")
  private fun handlersOf(breakpoint: XBreakpoint<*>): List<XBreakpointHandler<XBreakpoint<*>>> =
    debugProcess.getBreakpointHandlers().filter { it.breakpointTypeClass.isInstance(breakpoint.type) }.map { it as XBreakpointHandler<XBreakpoint<*>> }

  override fun initBreakpoints() {
    breakpointsInitialized = true
    for (breakpoint in manager.breakpointManager.allBreakpoints) {
      handlersOf(breakpoint).forEach { it.registerBreakpoint(breakpoint) }
    }
  }

  fun isBreakpointActive(breakpoint: XBreakpoint<*>): Boolean = breakpoint.isEnabled && !areBreakpointsMuted()

  @Volatile
  override var isBreakpointMuted = false

  override fun areBreakpointsMuted(): Boolean = isBreakpointMuted

  override fun breakpointReached(breakpoint: XBreakpoint<*>, evaluatedLogExpression: String?, suspendContext: XSuspendContext): Boolean {
    if (isBreakpointMuted) return false
    if (evaluatedLogExpression != null) Host.log("Breakpoint $breakpoint logged: $evaluatedLogExpression")
    if (breakpoint.suspendPolicy == SuspendPolicy.NONE) return false
    Host.log("Breakpoint $breakpoint reached")
    positionReached(suspendContext)
    return true
  }

  /** The UI shows the pause on its own thread (the frames and variables it asks for come from the caller's). */
  override fun positionReached(suspendContext: XSuspendContext) {
    this.suspendContext = suspendContext
    ApplicationManager.getApplication().executeOnPooledThread { showPause(suspendContext) }
  }

  private fun showPause(suspendContext: XSuspendContext) {
    val stack = suspendContext.activeExecutionStack
    val frames = stack?.let { computeFrames(it) } ?: emptyList()
    // No session listener's stackFrameChanged is called here. The platform notifies listeners
    // whenever the current frame changes.
    currentStackFrame = frames.firstOrNull()
    val text = StringBuilder("Paused in ${stack?.displayName}")
    for (frame in frames) {
      text.append("\n  frame: ")
      frame.customizePresentation { text.append(it) }
    }
    frames.firstOrNull()?.let { top ->
      for ((name, value) in computeChildren(top)) text.append("\n  variable: ").append(name).append(" = ").append(present(value))
    }
    Host.log(text.toString())
    listeners.forEach { it.sessionPaused() }
    pause.complete(text.toString())
  }

  private fun computeFrames(stack: XExecutionStack): List<XStackFrame> {
    val result = CompletableFuture<List<XStackFrame>>()
    val frames = ArrayList<XStackFrame>()
    stack.computeStackFrames(0, object : XExecutionStack.XStackFrameContainer {
      override fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean) {
        frames += stackFrames
        if (last) result.complete(frames)
      }

      override fun errorOccurred(errorMessage: String) {
        result.complete(frames)
      }
    })
    return result.get(10, TimeUnit.SECONDS)
  }

  private fun computeChildren(container: com.intellij.xdebugger.frame.XValueContainer): List<Pair<String, XValue>> {
    val result = CompletableFuture<List<Pair<String, XValue>>>()
    val children = ArrayList<Pair<String, XValue>>()
    container.computeChildren(object : XCompositeNode {
      override fun addChildren(children0: XValueChildrenList, last: Boolean) {
        for (i in 0 until children0.size()) children += children0.getName(i) to children0.getValue(i)
        if (last) result.complete(children)
      }

      override fun setErrorMessage(errorMessage: String) {
        result.complete(children)
      }
    })
    return result.get(10, TimeUnit.SECONDS)
  }

  /** The value's text as the variables view shows it. */
  fun present(value: XValue): String {
    val result = CompletableFuture<String>()
    value.computePresentation(object : XValueNode {
      override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) {
        result.complete(value)
      }

      override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) {
        val text = StringBuilder()
        presentation.renderValue { text.append(it) }
        result.complete(text.toString())
      }
    }, XValuePlace.TREE)
    return result.get(10, TimeUnit.SECONDS)
  }

  /** Waits for the next pause (or the end) and gives what was printed for it. */
  fun awaitPause(seconds: Long): String? {
    return try {
      CompletableFuture.anyOf(pause, CompletableFuture.runAsync { ended.await() }).get(seconds, TimeUnit.SECONDS)
      if (pause.isDone) pause.get() else null
    }
    catch (e: java.util.concurrent.TimeoutException) {
      null
    }
  }

  private fun beforeResume() {
    pause = CompletableFuture()
    suspendContext = null
    currentStackFrame = null
  }

  fun stepOver() = suspendContext.let { beforeResume(); debugProcess.startStepOver(it) }

  fun stepInto() = suspendContext.let { beforeResume(); debugProcess.startStepInto(it) }

  fun resume() = suspendContext.let { beforeResume(); debugProcess.resume(it) }

  /** Evaluates in the current frame and gives the result's text (or the error). */
  fun evaluate(expression: String): String {
    val evaluator = currentStackFrame?.evaluator ?: return "error: not paused"
    val result = CompletableFuture<String>()
    evaluator.evaluate(expression, object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result0: XValue) {
        result.complete(present(result0))
      }

      override fun errorOccurred(errorMessage: String) {
        result.complete("error: $errorMessage")
      }
    }, null)
    return result.get(10, TimeUnit.SECONDS).also { Host.log("Evaluated $expression = $it") }
  }

  override fun sessionResumed() {
    if (!pause.isDone) return
    beforeResume()
    listeners.forEach { it.sessionResumed() }
  }

  override fun setBreakpointVerified(breakpoint: XBreakpoint<*>) = Host.log("Breakpoint $breakpoint set")

  override fun setBreakpointInvalid(breakpoint: XBreakpoint<*>, errorMessage: String?) = Host.log("Breakpoint $breakpoint not set: $errorMessage")

  override fun reportMessage(message: String, type: MessageType, listener: HyperlinkListener?) = Host.log("Debugger message ($type): $message")

  /**
   * This does nothing here. The platform refreshes the frames and variables views.
   */
  override fun rebuildViews() {}

  override fun addSessionListener(listener: XDebugSessionListener) {
    listeners += listener
  }

  override fun stop() {
    synchronized(this) {
      if (isStopped) return
      isStopped = true
    }
    debugProcess.stopAsync().onProcessed {
      // Stopping a session stops its process too.
      debugProcess.processHandler?.let { if (!it.isProcessTerminated) it.destroyProcess() }
      listeners.forEach { it.sessionStopped() }
      Host.log("Debug session ended")
      ended.countDown()
    }
  }

  fun awaitEnd(seconds: Long): Boolean = ended.await(seconds, TimeUnit.SECONDS)
}

/** A debug session's tab. */
class XDebugSessionTab(val ui: RunnerLayoutUi)
