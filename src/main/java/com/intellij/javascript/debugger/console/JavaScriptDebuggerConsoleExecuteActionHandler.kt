/*
 * Evaluates commands typed into a JavaScript debugger console against the debugged VM and prints
 * the results or errors through the shared ConsolePrinter. A session listener points the console's
 * code fragment at the PSI element of the current debugger position, so the typed code is resolved
 * against the paused location. A command that reaches execute takes one of two paths: a
 * WebConsoleView uses the process evaluator with a callback, while other consoles evaluate
 * directly in the current call frame or VM context. After a successful evaluation, the global and
 * local variable holders are refreshed and the session views are rebuilt.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.GlobalVariablesHolder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LocalVariablesHolder
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.frame.CallFrameView

internal class JavaScriptDebuggerConsoleExecuteActionHandler(
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val coroutineScope: CoroutineScope,
  val consolePrinter: ConsolePrinter
) : BaseConsoleExecuteActionHandler(true) {
  /**
   * The bound reference reads connection.vm on every call, so both holders get the VM current at
   * that moment rather than one captured at construction.
   */
  private val vmSupplier = debugProcess.connection::vm
  val localVariables = LocalVariablesHolder { vmSupplier() }
  /**
   * Built and first updated on its first access, which happens in successHandler after a
   * successful evaluation.
   */
  val globalVariables: GlobalVariablesHolder by lazy {
    val holder = GlobalVariablesHolder { vmSupplier() }
    holder.update()
    holder
  }

  init {
    debugProcess.session.addSessionListener(object : XDebugSessionListener {
      private fun updateConsoleContext() {
        // The local frame is cleared on every session event and set again only by successHandler,
        // so the holder never keeps a frame the session has moved away from.
        localVariables.setCallFrame(null)
        val session = debugProcess.session
        val consoleView = debugProcess.getJSConsoleView(false) as? LanguageConsoleView ?: return
        val position = session.currentPosition
        runReadAction {
          if (session.project.isDisposed) {
            return@runReadAction
          }

          val consolePsiFile = (consoleView.file as? JSExpressionCodeFragmentImpl) ?: return@runReadAction

          // With no position or a negative offset, the context is cleared and the fragment has no
          // source element to resolve against.
          if (position != null && position.offset >= 0) {
            val contextPsiFile = PsiManager.getInstance(session.project).findFile(position.file)
            val context = contextPsiFile?.findElementAt(position.offset)
            consolePsiFile.context = context
          }
          else {
            consolePsiFile.context = null
          }
        }
      }

      override fun stackFrameChanged() {
        updateConsoleContext()
      }

      override fun sessionStopped() {
        updateConsoleContext()
      }

      override fun sessionResumed() {
        updateConsoleContext()
      }

      override fun sessionPaused() {
        updateConsoleContext()
      }
    })
  }

  /**
   * Blank input is never sent for evaluation.
   */
  override fun isEmptyCommandExecutionAllowed(): Boolean {
    return false
  }

  override fun runExecuteAction(consoleView: LanguageConsoleView) {
    // Only a WebConsoleView gets the custom sequence below, and other consoles use the base
    // handling.
    if (consoleView !is WebConsoleView) {
      super.runExecuteAction(consoleView)
      return
    }

    beforeExecution(consoleView)

    val text = consoleView.printInputFromExecutionEditor()

    @Suppress("DuplicatedCode")
    val instance = UndoManager.getInstance(consoleView.project) as UndoManagerImpl
    // Drops the undo history of the input document after its text has been printed, before the
    // text is added to history and evaluated.
    instance.invalidateActionsFor(DocumentReferenceManager.getInstance().create(consoleView.currentEditor.document))

    ConsoleHistoryController.addToHistory(consoleView, text)
    execute(text, consoleView)
  }

  public override fun execute(text: String, console: LanguageConsoleView) {
    val session = debugProcess.session
    val currentCallFrame = session.currentStackFrame as? CallFrameView
    // Throws if neither an active nor a main VM exists.
    val vm = debugProcess.activeOrMainVm!!

    fun ConsoleMessageBuilder.successHandler() {
      startMessage(ConsoleViewContentType.NORMAL_OUTPUT, MessageType.EVAL_OUT)

      // zero-width non-joiner prefix before the output
      append("\u200C")

      // Globals are refreshed after every successful evaluation because the command may have
      // defined or changed them.
      globalVariables.update()

      var rebuildViewsRequested = false
      // The frame captured before evaluation must still be selected. Otherwise, the locals are
      // left alone and the views are rebuilt at once on the branch below.
      if (currentCallFrame == session.currentStackFrame && currentCallFrame != null) {
        val callFrame = currentCallFrame.callFrame
        localVariables.setCallFrame(callFrame)
        val localScope = getLocalScope(callFrame)
        if (localScope != null) {
          // In this case the rebuild waits until the scope caches are cleared and the locals are
          // updated. If clearing fails, the error goes to RejectErrorReporter and no rebuild
          // follows.
          rebuildViewsRequested = true
          localScope.variablesHost.clearCaches()
            .onSuccess {
              localVariables.update()
              this.debugProcess.session.rebuildViews()
            }
            .onError(RejectErrorReporter(session))
        }
      }
      if (!rebuildViewsRequested) {
        this.debugProcess.session.rebuildViews()
      }
    }

    fun ConsoleMessageBuilder.errorHandler(errorMessage: String) {
      startMessage(ConsoleViewContentType.ERROR_OUTPUT, MessageType.EVAL_OUT)
      append("\u200C", ConsoleViewContentType.ERROR_OUTPUT)
      append(errorMessage, ConsoleViewContentType.ERROR_OUTPUT)
      append("\n", ConsoleViewContentType.ERROR_OUTPUT)
    }

    if (console is WebConsoleView) {
      val callback = object : XDebuggerEvaluator.XEvaluationCallback {
        override fun errorOccurred(errorMessage: String) {
          coroutineScope.launch {
            consolePrinter.submitMessage(vm) {
              errorHandler(errorMessage)
            }
          }
        }

        override fun evaluated(result: XValue) {
          coroutineScope.launch {
            consolePrinter.submitMessage(vm) {
              successHandler()
              appendValue(result)
            }
          }
        }
      }

      val evaluator = debugProcess.evaluator!!
      // Throws if the process has no evaluator. The result arrives asynchronously through the
      // callback and is printed from a coroutine.
      evaluator.evaluate(text, callback, null)
    }
    else {
      // Falls back to the VM-wide context when the selected frame is not a CallFrameView. It
      // throws if that context is also missing.
      val evaluateContext = currentCallFrame?.evaluateContext ?: vm.evaluateContext!!
      evaluateContext.evaluate(text, enableBreak = true, project = session.project)
        .onSuccess {
          coroutineScope.launch {
            consolePrinter.submitMessage(vm) {
              // A thrown value is printed as error output and skips successHandler, so no
              // variables are refreshed and no views are rebuilt.
              if (it.wasThrown) {
                append("\u200C", ConsoleViewContentType.ERROR_OUTPUT)
                val globalEvaluator = debugProcess.globalEvaluator
                globalEvaluator.printAndStoreValueToInspect(it.value, text, ConsoleViewContentType.ERROR_OUTPUT, console)
                append("\n", ConsoleViewContentType.ERROR_OUTPUT)
                return@submitMessage
              }

              successHandler()

              val globalEvaluator = debugProcess.globalEvaluator
              // The console content type is derived from the value's kind, so different kinds of
              // value print in their own style.
              val contentType = ConsoleViewContentType.getConsoleViewType(JavaScriptConsoleViewContentTypes.getValueKey(it.value))
              globalEvaluator.printAndStoreValueToInspect(it.value, text, contentType, console)
              append("\n", ConsoleViewContentType.NORMAL_OUTPUT)
            }
          }
        }
        .onError {
          coroutineScope.launch {
            consolePrinter.submitMessage(vm) {
              // Uses the exception's message, or its toString when the message is null.
              errorHandler(it.message ?: it.toString())
            }
          }
        }
    }
  }
}
