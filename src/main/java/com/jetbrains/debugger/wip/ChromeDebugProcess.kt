package com.jetbrains.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.chrome.wip.WipConsoleAPICalled
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.javascript.debugger.console.legacy.LegacyConsolePrinter
import com.intellij.xdebugger.XDebugSession
import kotlinx.coroutines.launch
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.log.EntryAddedEventData
import org.jetbrains.wip.protocol.log.LogEntryValue
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

/**
 * Only log entries whose source is WORKER and whose worker id the VM knows count as worker
 * messages; every other message type returns false. The cast throws if vm is null or not a WipVm.
 */
internal inline fun isWorkerMessage(message: Any?, vm: Vm?): Boolean {
  return when (message) {
    is EntryAddedEventData -> message.entry().source() == LogEntryValue.Source.WORKER && (vm as WipVm).hasWorker(message.entry().workerId)
    else -> false
  }
}

/**
 * Structural equality over the four event kinds, used to spot repeated messages; m1 picks the
 * branch, and a different type for m2 never matches.
 */
internal fun messagesEquals(m1: Any?, m2: Any?): Boolean {
  return when (m1) {
    is ConsoleAPICalledEventData -> {
      m2 is ConsoleAPICalledEventData &&
      m1.type() == m2.type() &&
      m1.executionContextId == m2.executionContextId &&
      m1.stackTrace?.callFrames()?.getOrNull(0) == m2.stackTrace?.callFrames()?.getOrNull(0) &&
      listsAreEqual(m1.args(), m2.args()) { e1, e2 ->
        e1.value() == e2.value() && e1.objectId == e2.objectId
      }
    }
    is EntryAddedEventData -> {
      m2 is EntryAddedEventData &&
      m1.entry().lineNumber == m2.entry().lineNumber &&
      m1.entry().source() == m2.entry().source() &&
      m1.entry().level() == m2.entry().level() &&
      m1.entry().url == m2.entry().url &&
      m1.entry().text() == m2.entry().text()
    }
    is ExceptionThrownEventData -> {
      m2 is ExceptionThrownEventData &&
      m1.exceptionDetails().url == m2.exceptionDetails().url &&
      m1.exceptionDetails().lineNumber == m2.exceptionDetails().lineNumber &&
      m1.exceptionDetails().columnNumber == m2.exceptionDetails().columnNumber &&
      m1.exceptionDetails().text() == m2.exceptionDetails().text()
    }
    is MessageAddedEventData -> {
      m2 is MessageAddedEventData &&
      m1.message().executionContextId == m2.message().executionContextId &&
      m1.message().line == m2.message().line &&
      m1.message().column == m2.message().column &&
      m1.message().level() == m2.message().level() &&
      m1.message().url == m2.message().url &&
      m1.message().text() == m2.message().text() &&
      m1.message().parameters == m2.message().parameters
    }
    else -> {
      false
    }
  }
}

/**
 * Two null lists are equal, but a null list never equals a non-null one. Lists of equal size are
 * compared pairwise in order with the given comparator.
 */
private inline fun <T> listsAreEqual(a1: List<T>?, a2: List<T>?, comparator: (T, T) -> Boolean): Boolean {
  if (a1 == null || a2 == null) return a1 == a2
  if (a1.size != a2.size) return false
  for (i in a1.indices) {
    if (!comparator(a1[i], a2[i])) return false
  }
  return true
}

/**
 * The debug process of a VM that speaks the DevTools (WIP) protocol: once the VM is connected it enables its domains,
 * sets the breakpoints, prints its console messages and lets it run; child VMs (other processes) join it.
 */
open class ChromeDebugProcess(session: XDebugSession,
                              finder: DebuggableFileFinder,
                              connection: VmConnection<out WipVm>,
                              executionResult: ExecutionResult? = null)
  : JavaScriptDebugProcess<VmConnection<out WipVm>>(session, finder, connection, executionResult) {

  init {
    connection.stateChanged { handleConnectionStateChanged(it) }
    connection.executeOnStart(VmStartListener(this))
  }

  private var elementsInspectorEnabled = false

  /** The page's style sheets, once coverage enables the CSS domain. */
  val cssManager = CssManager(this)

  /** With the inspector on, a started VM enables its DOM domain (its page's elements can be inspected). */
  fun setElementsInspectorEnabled(enabled: Boolean) {
    elementsInspectorEnabled = enabled
  }

  override fun createConsolePrinter(): ConsolePrinter = createConsolePrinter(ConsolePrinterSettings(ConsoleMessagesEquality))

  /** A VM is connected (its domains enabled): the main one gets the session's breakpoints, a child one the active breakpoints; then it runs. */
  fun onStart(vm: WipVm) {
    registerVmPrintEvents(vm)
    if (elementsInspectorEnabled) vm.commandProcessor.send("DOM.enable")
    beforeInitBreakpoints(vm)
    if (vm === connection.vm) {
      session.initBreakpoints()
    }
    else {
      processActiveBreakpoints(vm)
    }
    vm.ready()
  }

  private fun registerVmPrintEvents(vm: WipVm) {
    vm.commandProcessor.addEventListener(ConsoleAPICalledEventData.METHOD) { data ->
      consoleCoroutineScope.launch(block = SubmitConsoleMessage(
        this, vm, ConsoleAPICalledEventData(data), { WipConsoleAPICalled(it as ConsoleAPICalledEventData, vm) }))
    }
    vm.commandProcessor.addEventListener("Runtime.executionContextsCleared") {
      consoleCoroutineScope.launch(block = ClearConsole(this))
    }
  }

  /** A child VM's events come to this process, and its end removes it. */
  fun initChildConnection(childConnection: WipRemoteVmConnection) {
    childConnection.addDebugListener(debugEventListener)
  }

  /** Names a child VM by its process's command line. */
  fun evaluateProcessName(vm: WipVm) {
    vm.evaluateContext.evaluate("process.argv.slice(1).join(' ')").onSuccess { result ->
      result.value.valueString?.let { vm.presentableName = it }
    }
  }
}
