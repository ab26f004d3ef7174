/*
 * Adapts the Chrome-protocol debug process to Node.js by watching the debugged process's output
 * for "Debugger listening" lines. When such a line names a port other than the main connection's,
 * it opens an extra VM connection for that child process. listenForDebugPortOpening splits the
 * output into whole lines and passes each to getNewChildProcessDebugPort. Any port found goes to
 * the handler set up in the first init block, which calls connectChildProcess. The class also
 * builds the debug tabs, adding a JavaScript console whose content is kept in jsConsoleContent for
 * getJSConsoleView, and nests source maps that point back at their own script.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.impl.ConsoleTokenUtil
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.LayoutAttractionPolicy
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JSDebugTabLayouter
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.actions.JSRestartFrameAction
import com.intellij.javascript.debugger.sourcemap.findSourceMapLocally
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.ComponentWithActions
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.BrowserHyperlinkListener
import com.intellij.ui.content.Content
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.socketConnection.ConnectionState
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.debugger.sourcemap.NestedSourceMap
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.WipVm

private val LOG = logger<NodeChromeDebugProcess>()

/**
 * Key under which addJsLanguageConsole stores the console view on its tab content, so that
 * getJSConsoleView can get it back from jsConsoleContent.
 */
internal val JS_LANGUAGE_CONSOLE_KEY = Key.create<ConsoleView>("js.language.debugger.console.view")

open class NodeChromeDebugProcess(session: XDebugSession,
                                  finder: DebuggableFileFinder,
                                  connection: RemoteVmConnection<out WipVm>,
                                  executionResult: ExecutionResult? = null)
  : ChromeDebugProcess(session, finder, connection, executionResult) {

  // Gives each child connection a distinct suffix ("-0", "-1", ...) in the order
  // connectChildProcess creates them.
  private val childVmCounter = AtomicInteger()

  @Volatile
  internal var jsConsoleContent: Content? = null

  // Maps each child address to its connection promise, so a child port is connected at most once;
  // reads and writes happen only while synchronized on this map.
  private val childProcessVms = HashMap<InetSocketAddress, Promise<WipVm>>()

  // scripts of the Node.js runtime itself, treated as library code
  private val NODE_INTERNAL_SCRIPT = Regex("^([-A-Za-z0-9_])+[-A-Za-z0-9/_.]*[.]js$")

  init {
    if (executionResult != null) {
      // The connection is also the disposable that owns the listener, so output stops being
      // watched when the connection is disposed.
      listenForDebugPortOpening(executionResult.processHandler, connection) { newDebugPort ->
        val mainAddress = connection.address
        // The main process prints the same banner for its own port, so only a differing port means
        // a new child, and nothing happens until the main address is known.
        if (mainAddress != null && mainAddress.port != newDebugPort) {
          LOG.info("Starting child process debug session on port $newDebugPort")
          val address = mainAddress.address
          // Uses the resolved InetAddress when there is one; otherwise it builds the child address
          // from the host string with the new port.
          val childProcessAddress = if (address != null) InetSocketAddress(address, newDebugPort) else InetSocketAddress(mainAddress.hostString, newDebugPort)
          connectChildProcess(childProcessAddress)
        }
      }
    }
  }

  // Returns the same promise for repeated calls with an equal address, even while the first
  // connection is still opening.
  fun connectChildProcess(address: InetSocketAddress): Promise<WipVm> {
    synchronized(childProcessVms) {
      return if (!childProcessVms.containsKey(address)) {
        val childConnection = WipRemoteVmConnection(null, "-${childVmCounter.getAndIncrement()}")
        initChildConnection(childConnection)
        // Naming, registering and starting the VM happen only after the connection opens; the
        // promise then resolves to that VM.
        val vmPromise = childConnection.open(address).then { vm ->
          val title = vm.title ?: JSDebuggerBundle.message("js.debug.vm.title", address.port)
          vm.presentableName = title
          addChildVm(vm, childConnection)
          onStart(vm)
          if (Registry.`is`("js.debugger.use.node.options")) {
            evaluateProcessName(vm)
          }
          vm
        }
        // The entry is stored before the connection finishes, which is what lets concurrent
        // callers share one promise.
        childProcessVms[address] = vmPromise
        vmPromise
      }
      else {
        childProcessVms[address]!!
      }
    }
  }

  override fun handleConnectionStateChanged(state: ConnectionState) {
    // With the registry flag off (the default here), a disconnect or detach leaves the session
    // running and its views untouched, a failed connection is shown as an error message, and any
    // other status rebuilds the views.
    if (Registry.`is`("nodejs.destroy.process.on.debug.session.termination", false)) {
      super.handleConnectionStateChanged(state)
    }
    else {
      when (state.status) {
        ConnectionStatus.DISCONNECTED, ConnectionStatus.DETACHED -> {

        }
        ConnectionStatus.CONNECTION_FAILED -> session.reportMessage(state.message, MessageType.ERROR, BrowserHyperlinkListener.INSTANCE)
        else -> session.rebuildViews()
      }
    }
  }

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    super.registerAdditionalActions(leftToolbar, topToolbar, settings)
    topToolbar.addAction(JSRestartFrameAction(), Constraints(Anchor.BEFORE, "RunToCursor"))
  }

  override val isV8Inspector: Boolean
    get() = true

  override fun getBreakpointFileUrl(ideaUrl: String): Url {
    val s = VirtualFileManager.extractPath(ideaUrl)
    return Urls.newLocalFileUrl(s)
  }

  // Example: if the map of /proj/dist/app.js lists one source, /proj/dist/app.js itself, a map
  // found locally for that script is nested under it, so stops can be traced back to the earlier
  // sources. Scripts under node_modules and scripts for which isModuleName is true keep the map
  // unchanged.
  override fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? {
    val sourceMap = super.findSourceMapBeforeAdd(vm, script, sourceMapUrl)

    // a single-source map pointing back at the script itself is combined with a locally found original map
    if (sourceMap != null && sourceMap.sources.size == 1) {
      val path = script.url.path
      if (!path.contains("/node_modules/")) {
        val source = sourceMap.sources.first()
        if (source.isInLocalFileSystem && !isModuleName(script.url)) {
          if (source == script.url) {
            // If no local map is found, the single-source map is returned unchanged and
            // script.sourceMap is not set.
            val originalMap = findSourceMapLocally(script, this) ?: return sourceMap
            script.sourceMap = NestedSourceMap(sourceMap, originalMap)
            return script.sourceMap
          }
        }
      }
    }
    return sourceMap
  }

  // Returns null until addJsLanguageConsole has run; fireAlert is queued on the UI thread with any
  // modality so it still runs while a modal dialog is open.
  override fun getJSConsoleView(notifyEditedIfAdditional: Boolean): ConsoleView? {
    val content = jsConsoleContent
    val consoleView = content?.getUserData(JS_LANGUAGE_CONSOLE_KEY)
    if (consoleView != null && notifyEditedIfAdditional) {
      ApplicationManager.getApplication().invokeLater({ content!!.fireAlert() }, ModalityState.any())
    }
    return consoleView
  }

  fun canTakeHeapSnapshot(): Boolean {
    // isV8Inspector is always true in this class, so the answer depends only on whether the main
    // connection has a VM yet.
    return isV8Inspector && connection.vm != null
  }

  private val nodeDebugTabLayouter = object : JSDebugTabLayouter(this@NodeChromeDebugProcess) {
    override fun registerConsoleContent(ui: RunnerLayoutUi, console: ExecutionConsole): Content {
      // The JavaScript console goes into tab 1 before the process console goes into tab 2.
      addJsLanguageConsole(ui)
      val content = ui.createContent(
        PROCESS_CONSOLE_ID, console.component, JSDebuggerBundle.message("js.console.node.process.name"), null,
        console.preferredFocusableComponent)
      content.isCloseable = false
      val tabId = 2
      ui.defaults.initTabDefaults(tabId, content.displayName, content.icon)
      ui.addContent(content, tabId, PlaceInGrid.bottom, false)
      // Only a test-output console gets a FocusOnce attraction for the "startup" and "finish"
      // events.
      if (console is BaseTestsOutputConsoleView) {
        ui.defaults.initContentAttraction(PROCESS_CONSOLE_ID, "startup", LayoutAttractionPolicy.FocusOnce(false))
        ui.defaults.initContentAttraction(PROCESS_CONSOLE_ID, "finish", LayoutAttractionPolicy.FocusOnce(false))
      }
      return content
    }

    fun addJsLanguageConsole(ui: RunnerLayoutUi) {
      val consoleView = createLanguageConsoleView()

      val toolbarActions = DefaultActionGroup()
      val toolbar = ActionManager.getInstance().createActionToolbar("ContextToolbar", toolbarActions, false)
      toolbar.targetComponent = consoleView.component
      val actions = consoleView.createConsoleActions()
      toolbarActions.addAll(*actions)
      val contentWithActions = ComponentWithActions.Impl(toolbarActions, null, null, null, consoleView.component)

      val consoleContent = ui.createContent("ConsoleContent", contentWithActions, JSDebuggerBundle.message("js.console.debug.name"), null,
                                            consoleView.preferredFocusableComponent)
      consoleContent.isCloseable = false
      // Storing the view under JS_LANGUAGE_CONSOLE_KEY and publishing the content through
      // jsConsoleContent is what lets getJSConsoleView find it later.
      consoleContent.putUserData(JS_LANGUAGE_CONSOLE_KEY, consoleView)
      val tabId = 1
      ui.defaults.initTabDefaults(tabId, null, null)
      ui.addContent(consoleContent, tabId, PlaceInGrid.bottom, false)
      jsConsoleContent = consoleContent
    }
  }

  // This block must come after the nodeDebugTabLayouter declaration, because Kotlin runs
  // initializers in order and an earlier block would assign a layouter that is still null.
  init {
    // Matches relative names such as "fs.js" or "internal/modules/cjs/loader.js"; a path starting
    // with '/' never matches, because the first character must be a letter, digit, '-' or '_'.
    libraryPatterns.add(NODE_INTERNAL_SCRIPT)
    layouter = nodeDebugTabLayouter
  }
}

private const val PROCESS_CONSOLE_ID = "js.console.node.process.id"

private const val NODE8_PREFIX = "Debugger listening on ws://"
@Suppress("SpellCheckingInspection")
private val CHILD_PROCESS_DEBUGGER_LISTENING_PREFIXES = arrayOf("Debugger listening on port ", "Debugger listening on [::]:", NODE8_PREFIX)

/**
 * Returns -1 when no prefix appears or the text after it is not a number. Example: "Debugger
 * listening on port 5859.\n" keeps "5859." after the prefix, and trimming the trailing '.' and
 * '\n' gives 5859.
 */
internal fun getNewChildProcessDebugPort(stderr: String): Int {
  for (prefix in CHILD_PROCESS_DEBUGGER_LISTENING_PREFIXES) {
    if (stderr.contains(prefix)) {
      if (NODE8_PREFIX == prefix) {
        return parseNode8Port(stderr)
      }

      // The number is taken from the index just past the prefix's length, so the line is expected
      // to begin with the prefix.
      val s = stderr.substring(prefix.length).trimEnd('\n', '.')
      return s.toIntOrNull() ?: -1
    }
  }
  return -1
}

private fun parseNode8Port(line: String): Int {
  val endIndex = line.indexOf('/', line.indexOf(NODE8_PREFIX) + 27)
  if (endIndex > 0) {
    val startIndex = line.lastIndexOf(':', endIndex - 1)
    val s = line.substring(startIndex + 1, endIndex)
    return s.toIntOrNull() ?: -1
  }
  return -1
}

@ApiStatus.Internal
@VisibleForTesting
fun listenForDebugPortOpening(processHandler: ProcessHandler, parentDisposable: Disposable, handler: (Int) -> Unit) {
  processHandler.addProcessListener(object : ProcessListener {
    // Each stream has its own buffer, so partial lines from stdout and stderr never mix.
    private val stdOut = StringBuilder()
    private val stdErr = StringBuilder()
    private val decoder = AnsiEscapeDecoder()

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      val buffer = if (ProcessOutputType.isStderr(outputType)) {
        stdErr
      }
      else if (ProcessOutputType.isStdout(outputType)) {
        stdOut
      }
      else {
        return
      }

      // ANSI escape sequences are removed before buffering, so colour codes cannot break the
      // prefix matching.
      decoder.escapeText(event.text, outputType) { text, _ -> buffer.append(text) }
      // Only text up to the last newline is processed; a trailing partial line waits for the next
      // event.
      val index = buffer.lastIndexOf('\n')
      if (index == -1) {
        return
      }

      // Example: a buffer of "a\nb\npart" sends "a" and "b" on, then the delete keeps only "part".
      buffer.subSequence(0, index).lineSequence().forEach { element ->
        val line = StringBuilder(element)
        ConsoleTokenUtil.normalizeBackspaceCharacters(line)
        readErrLine(line.toString())
      }
      buffer.delete(0, index + 1)
    }

    // Despite the name, lines from stdout also come here, so a banner on either stream triggers
    // the handler.
    fun readErrLine(line: String) {
      val newDebugPort = getNewChildProcessDebugPort(line)
      if (newDebugPort != -1) {
        handler(newDebugPort)
      }
    }
  }, parentDisposable)
}
