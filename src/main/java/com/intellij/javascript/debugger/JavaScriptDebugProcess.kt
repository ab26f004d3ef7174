package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandler
import com.intellij.javascript.debugger.breakpoints.JavaScriptLineBreakpointType
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.javascript.debugger.console.ConsolePrinterImpl
import com.intellij.javascript.debugger.console.WebConsoleHistoryView
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.javascript.debugger.console.WebConsoleViewSettings
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.javascript.debugger.scripts.SourceTabManager
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.javascript.debugger.console.legacy.EditorConsoleGutterProvider
import com.intellij.javascript.debugger.console.legacy.JSConsoleView
import com.intellij.javascript.debugger.console.legacy.LegacyConsolePrinter
import com.intellij.execution.console.LanguageConsoleBuilder
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.SourceInfo
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.SourceMapCollector
import com.intellij.javascript.debugger.sourcemap.loadSourceMap
import com.intellij.javascript.debugger.sourcemap.visualizer.getSourceFile
import com.intellij.javascript.debugger.statistics.JSDebuggerStatsCollector
import com.intellij.openapi.vfs.VirtualFileManager
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.concurrency.rejectedPromise
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.socketConnection.ConnectionState
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.ui.XDebugTabLayouter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.await
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap

const val USE_ANY_BREAKPOINT_REGISTRY_OPTION = "js.debugger.chrome.use.any.breakpoint"

val LOG: Logger = logger<JavaScriptDebugProcess<*>>()

/**
 * A null scheme gives false. The comparison is case-sensitive.
 */
internal fun hasWebpackScheme(url: Url): Boolean = url.scheme == "webpack"

/**
 * The debug process of a JavaScript VM connection: it registers the line breakpoints with every VM of the session,
 * turns the VMs' pauses into suspend contexts for the session, steps, resumes and stops.
 */
abstract class JavaScriptDebugProcess<C : VmConnection<*>>(
  session: XDebugSession,
  val finder: DebuggableFileFinder,
  val connection: C,
  protected val executionResult: ExecutionResult?,
) : XDebugProcess(session) {
  val sessionScope: CoroutineScope = JSDebuggerCoroutineScopeHolder.createChildScope(session.project, "JavaScriptDebugProcess")

  /** Console messages are printed one at a time, in the order they came. */
  @OptIn(ExperimentalCoroutinesApi::class)
  val consoleCoroutineScope: CoroutineScope =
    JSDebuggerCoroutineScopeHolder.createChildScope(session.project, "JavaScriptDebugProcess console", Dispatchers.Default.limitedParallelism(1))

  val consolePrinter: ConsolePrinter by lazy { createConsolePrinter() }

  /** Scripts whose URL matches one of these are library code. */
  val libraryPatterns: MutableList<Regex> = ArrayList()

  var layouter: XDebugTabLayouter = JSDebugTabLayouter(this)

  val lineBreakpointManager = JavaScriptLineBreakpointManager(this)

  private val exceptionBreakpointHandler = ChromeExceptionBreakpointHandler(this)

  private val breakpointHandlers: Array<XBreakpointHandler<*>> =
    arrayOf(JSLineBreakpointHandler(JavaScriptLineBreakpointType::class.java, lineBreakpointManager), exceptionBreakpointHandler)

  val debuggerViewSupport: JavaScriptDebuggerViewSupport by lazy { createDebuggerViewSupport() }

  var beforeStopAction: () -> Promise<*> = NoBeforeStopAction

  internal val debugEventListener = MyDebugEventListener()

  /** The Scripts tab's tree of the scripts the VMs have parsed. */
  internal val sourceTabManager = SourceTabManager(this)

  /** Source maps known before their scripts are loaded. */
  internal val preloadedSourceMaps = PreloadedSourceMapList()

  /** Whether the VM's scripts are all local files (then a map's sources are not resolved by other means). */
  open val isFilesOnlyInLocalFileSystem: Boolean
    get() = false

  /** The paused frame's evaluator, else the global one. */
  override val evaluator: XDebuggerEvaluator?
    get() = session.currentStackFrame?.evaluator ?: globalEvaluator

  /** Evaluates in the VM's global scope, as the debugger console does. */
  internal val globalEvaluator: GlobalEvaluator by lazy { GlobalEvaluator(debuggerViewSupport, connection) }

  private val childVms = CopyOnWriteArrayList<Pair<Vm, VmConnection<*>>>()

  open val isV8Inspector: Boolean
    get() = false

  init {
    connection.addDebugListener(debugEventListener)
    // the maps in the local folders mapped to URLs are known before their scripts load, where the finder allows the walk
    (finder as? RemoteDebuggingFileFinder)?.takeIf { it.allowSourceMapHeavyProcessing }?.let {
      SourceMapCollector(preloadedSourceMaps, false).collect(it.mappings)
    }
  }

  val mainVm: Vm?
    get() = connection.vm

  /** The VM of the current pause, else the main one. */
  val activeOrMainVm: Vm?
    get() = (session.suspendContext as? JavaScriptSuspendContext)?.vm ?: mainVm

  val collectVMs: List<Vm>
    get() = listOfNotNull(mainVm) + childVms.map { it.first }

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = breakpointHandlers

  protected open fun createConsolePrinter(): ConsolePrinter = createConsolePrinter(ConsolePrinterSettings { _, _ -> false })

  /** The web console's printer where the embedded browser is supported, else the legacy editor console's. */
  protected fun createConsolePrinter(settings: ConsolePrinterSettings): ConsolePrinter =
    if (JBCefApp.isSupported()) ConsolePrinterImpl(consoleCoroutineScope, this, settings) else LegacyConsolePrinter(this, settings)

  protected open fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = JavaScriptDebuggerViewSupport(this)

  /** The console where the debugger prints the VMs' console messages (none by default). */
  open fun getJSConsoleView(notifyEditedIfAdditional: Boolean): ConsoleView? = null

  /** The debugger's own JavaScript console: the web console, or the legacy editor console locked by its printer. */
  fun createLanguageConsoleView(): ConsoleView {
    val printer = consolePrinter
    if (printer is LegacyConsolePrinter) {
      return JSConsoleView(printer.lock, LanguageConsoleBuilder.MyHelper(session.project, JSDebuggerBundle.message("js.console.debug.name")),
                           EditorConsoleGutterProvider(), this)
    }
    val settings = WebConsoleViewSettings()
    val lightFile = LightVirtualFile(JSDebuggerBundle.message("js.console.debug.name"), "")
    val handler = JavaScriptDebuggerConsoleExecuteActionHandler(this, consoleCoroutineScope, printer)
    val helper = DebuggerConsoleHelper(lightFile, handler, session.project)
    val console = WebConsoleView(JSDebuggerCoroutineScopeHolder.createChildScope(session.project, "WebConsoleView"), helper, this, settings,
                                 WebConsoleHistoryView(this, settings), printer)
    DebuggerConsoleExecuteAction(console, handler, this) { true }.registerAsExecuteAction()
    return console
  }

  /** The console is laid out: the printer prints what came before it and goes on. */
  override fun sessionInitialized() {
    consolePrinter.start()
  }

  /** The console was cleared: the values printed into it are gone. */
  open fun consoleCleared() {
    sessionScope.launch { globalEvaluator.clearValues() }
  }

  /** Where a console message's script position is in a file of the project (the script by its id, else by its URL). */
  fun getSourceInfo(vm: Vm, scriptId: String?, url: String, functionName: String?, line: Int, column: Int): SourceInfo? {
    val script = vm.scriptManager.findScriptById(scriptId) ?: ScriptDebuggerUrls.parse(url, false)?.let { vm.scriptManager.findScriptByUrl(it) }
    val file = findFile(script?.url ?: ScriptDebuggerUrls.parse(url, false) ?: return null) ?: return null
    return SourceInfo(file, line, column)
  }

  override fun createTabLayouter(): XDebugTabLayouter = layouter

  override fun createConsole(): ExecutionConsole? = executionResult?.executionConsole

  override fun doGetProcessHandler(): ProcessHandler = executionResult?.processHandler ?: SilentDebugProcessHandler()

  open fun beforeInitBreakpoints(vm: Vm) {}

  open fun handleConnectionStateChanged(state: ConnectionState) {
    when (state.status) {
      ConnectionStatus.DISCONNECTED, ConnectionStatus.DETACHED -> session.stop()
      ConnectionStatus.CONNECTION_FAILED -> {
        session.reportMessage(state.message, MessageType.ERROR)
        session.stop()
      }
      else -> session.rebuildViews()
    }
  }

  /** The URL of the script a breakpoint's file is loaded from (its remote URL where a URL mapping covers it). */
  open fun getBreakpointFileUrl(ideaUrl: String): Url =
    VirtualFileManager.getInstance().findFileByUrl(ideaUrl)?.let { (finder as? RemoteDebuggingFileFinder)?.getMappedUrls(it)?.firstOrNull() }
    ?: Urls.newFromIdea(ideaUrl)

  open fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? = script.sourceMap

  /** The name a member is shown by, where no debug-aware extension names it. */
  open fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String = name

  fun findFile(url: Url): VirtualFile? = finder.findFile(url, session.project)

  /** The file of a URL; when [guess], also one the finder guesses (by name) where it finds none. */
  fun findFile(url: Url, guess: Boolean): VirtualFile? = findFile(url) ?: if (guess) finder.guessFile(url, session.project) else null

  /** The source of one of this process's VMs' scripts, as the VM has it. */
  fun getScriptSource(script: Script): Promise<String> =
    if (script.vm in collectVMs) script.vm.scriptManager.getSource(script) else rejectedPromise("not a script of this session")

  /** The URL of the script where the active VM is paused. */
  fun getCurrentLocationUrl(): Url? =
    activeOrMainVm?.let { vm -> vm.suspendContextManager.context?.topFrame?.let { vm.scriptManager.getScript(it)?.url } }

  /** Takes the configuration's new URL mappings: the line breakpoints are set again at the URLs their files now have. */
  fun updateRemoteUrlMappings(mappings: List<RemoteUrlMappingBean>) {
    (finder as? RemoteDebuggingFileFinder)?.mappings?.apply { clear(); putAll(createUrlToLocalMap(mappings)) }
    val handler = breakpointHandlers.first()
    @Suppress("UNCHECKED_CAST")
    for (breakpoint in XDebuggerManager.getInstance(session.project).breakpointManager.allBreakpoints) {
      if (!handler.breakpointTypeClass.isInstance(breakpoint.type)) continue
      (handler as XBreakpointHandler<XBreakpoint<*>>).unregisterBreakpoint(breakpoint, false)
      handler.registerBreakpoint(breakpoint)
    }
  }

  /** The file of a URL, else, for a local URL, the file on disk. */
  fun findFileOrAny(url: Url): VirtualFile? =
    findFile(url) ?: getSourceFile(url)

  /** Decodes a source map whose relative sources resolve against [baseUrl] (a file's URL when [baseUrlIsFile]). */
  fun decodeSourceMap(data: CharSequence, baseUrl: Url, baseUrlIsFile: Boolean): SourceMap? =
    decodeSourceMapSafely(data, false, baseUrl, baseUrlIsFile)

  /**
   * A map of a script (loaded or still to load) became known: the session's line breakpoints in its sources are set
   * again in the VM, now through the map.
   */
  fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url, promises: MutableList<Promise<*>>) {
    val sources = map.sources.map { it.toExternalForm() }.toSet()
    val breakpoints = ActiveLineBreakpoints(
      XDebuggerManager.getInstance(session.project).breakpointManager, breakpointHandlers[0], this).invoke()
    for (breakpoint in breakpoints) {
      val file = VirtualFileManager.getInstance().findFileByUrl(breakpoint.fileUrl) ?: continue
      if (finder.getRemoteUrls(file).none { it.toExternalForm() in sources }) continue
      lineBreakpointManager.removeBreakpoint(vm, breakpoint, true)
      lineBreakpointManager.setBreakpoint(vm, breakpoint)
    }
    promises.add(resolvedPromise(null))
  }

  override fun checkCanPerformCommands(): Boolean = activeOrMainVm != null

  fun addChildVm(vm: Vm, childConnection: VmConnection<*>) {
    childVms += vm to childConnection
    connection.debugEventListener.childVmAdded(vm)
    session.rebuildViews()
  }

  /** Sets the session's active line breakpoints in a VM that came after they were registered. */
  fun processActiveBreakpoints(vm: Vm) {
    val breakpoints = ActiveLineBreakpoints(
      XDebuggerManager.getInstance(session.project).breakpointManager, breakpointHandlers[0], this).invoke()
    for (breakpoint in breakpoints) {
      lineBreakpointManager.setBreakpoint(vm, breakpoint)
    }
  }

  fun createSuspendContext(context: SuspendContext<*>, script: Script?): JavaScriptSuspendContext = JavaScriptSuspendContext(this, context, script)

  fun resume(vm: Vm) {
    vm.suspendContextManager.continueVm(StepAction.CONTINUE)
  }

  /** Evaluates the breakpoint's log expression (if any) in the paused frame, then reports the breakpoint. */
  fun processBreakpointLogExpressionAndSuspend(breakpoint: XBreakpoint<*>, xSuspendContext: JavaScriptSuspendContext, suspendContext: SuspendContext<*>) {
    val logExpression = breakpoint.logExpressionObject?.expression
    val evaluateContext = suspendContext.topFrame?.evaluateContext
    if (logExpression.isNullOrBlank() || evaluateContext == null) {
      breakpointReached(breakpoint, null, xSuspendContext, suspendContext)
      return
    }
    evaluateContext.evaluate(logExpression)
      .then { result -> result.value.valueString ?: result.value.type.name.lowercase() }
      .onSuccess(ProcessBreakpointLogSuccessConsumer(suspendContext, this, breakpoint, xSuspendContext, suspendContext))
      .onError {
        ApplicationManager.getApplication().executeOnPooledThread(
          ProcessBreakpointLogErrorRunnable(it, this, breakpoint, logExpression, xSuspendContext, suspendContext))
      }
  }

  /** Reports the breakpoint to the session; where the session does not stop there (a log-only breakpoint), the VM goes on. */
  fun breakpointReached(breakpoint: XBreakpoint<*>, evaluatedLogExpression: String?, xSuspendContext: JavaScriptSuspendContext, suspendContext: SuspendContext<*>) {
    if (!session.breakpointReached(breakpoint, evaluatedLogExpression, xSuspendContext)) {
      resume(suspendContext.vm)
    }
  }

  private fun continueVm(context: XSuspendContext?, stepAction: StepAction) {
    val vm = (context as? JavaScriptSuspendContext)?.vm ?: activeOrMainVm ?: return
    vm.suspendContextManager.continueVm(stepAction)
  }

  override fun startStepOver(context: XSuspendContext?) = continueVm(context, StepAction.OVER)

  override fun startStepInto(context: XSuspendContext?) = continueVm(context, StepAction.IN)

  override fun startStepOut(context: XSuspendContext?) = continueVm(context, StepAction.OUT)

  override fun resume(context: XSuspendContext?) = continueVm(context, StepAction.CONTINUE)

  override fun stopAsync(): Promise<Any?> {
    val result = AsyncPromise<Any?>()
    sessionScope.launch {
      try {
        stopAsyncBody()
      }
      finally {
        result.setResult(null)
      }
    }
    return result
  }

  /** Runs the stop action, then detaches from the child VMs and the main one. */
  internal suspend fun actualStop() {
    JSDebuggerStatsCollector.logSessionFinished(this)
    try {
      beforeStopAction().await()
      for ((_, childConnection) in childVms) {
        childConnection.detachAndClose().await()
      }
      connection.detachAndClose().await()
    }
    catch (e: Exception) {
      LOG.warn("Cannot stop the debug process", e)
    }
    // the messages that came before the end are printed first
    withTimeoutOrNull(5000) { consoleCoroutineScope.coroutineContext.job.children.toList().joinAll() }
    consolePrinter.stop()
    consoleCoroutineScope.cancel()
    (getJSConsoleView(false) as? LanguageConsoleView)?.let { withContext(Dispatchers.EDT) { DisableConsoleEditor(it).invoke(this) } }
  }

  inner class MyDebugEventListener : DebugEventListener {
    override fun suspended(vm: Vm, context: SuspendContext<*>) {
      val topFrame = context.topFrame
      val script = topFrame?.let { vm.scriptManager.getScript(it) }
      val exceptionData = context.exceptionData
      if (script != null && exceptionData != null) {
        exceptionBreakpointHandler.findBreakpoint(exceptionData)
          .onSuccess(BreakpointHitConsumer(context, this@JavaScriptDebugProcess, vm, context, script))
      }
      else if (script != null && context.breakpointsHit.isNotEmpty()) {
        lineBreakpointManager.findBreakpoint(vm, context)
          .onSuccess(BreakpointHitConsumer(context, this@JavaScriptDebugProcess, vm, context, script))
      }
      else {
        session.positionReached(createSuspendContext(context, script))
      }
    }

    override fun resumed(vm: Vm) {
      session.sessionResumed()
    }

    override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
      if (script.sourceMap == null) {
        script.sourceMap = preloadedSourceMaps.getByScript(script.url) ?: sourceMapUrl?.let { loadSourceMap(script.url, it, this@JavaScriptDebugProcess) }
      }
      if (sourceMapUrl != null) {
        findSourceMapBeforeAdd(vm, script, sourceMapUrl)?.let { script.sourceMap = it }
      }
      val map = script.sourceMap
      if (map != null && !preloadedSourceMaps.containsMap(map)) {
        sourceMapFound(vm, map, script, script.url, ArrayList())
      }
      sourceTabManager.addScript(script)
    }

    override fun scriptsCleared() {
      sourceTabManager.clear()
    }
  }
}

/**
 * This is the suspending entry point for stopping. All the work happens in actualStop.
 */
internal suspend fun JavaScriptDebugProcess<*>.stopAsyncBody() {
  actualStop()
}
