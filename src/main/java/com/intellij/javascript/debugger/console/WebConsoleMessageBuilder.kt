/*
 * Builds JavaScript web console output by queueing each printing step as a lambda in the inherited
 * tasks list and replaying them against a MessagePrinter on flush. In this class every printer
 * call runs inside a queued task, so nothing reaches the printer until flush, and then in the
 * order the builder methods were called. Links get their target and label when the method is
 * called, and values become printable entities at that point too. Only the printing itself is
 * deferred. Stack traces are bracketed by startTrace and endTrace tasks, and object values print
 * as entities that finish loading asynchronously.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.browsers.OpenUrlHyperlinkInfo
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JsFileUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.xdebugger.frame.XValue
import java.util.Locale
import kotlin.math.max
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.CallFrameValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/**
 * Holds the VM that produced the message (messageVm), which is used for source lookups and value
 * evaluation. Also holds the printer, an optional DOM presentation provider, and the disposable
 * that owns value trees.
 */
internal class WebConsoleMessageBuilder(debugProcess: JavaScriptDebugProcess<*>,
                                        private val messageVm: Vm,
                                        private val printer: MessagePrinter,
                                        private val domPresentationProvider: WebConsoleView.DOMPresentationProvider?,
                                        private val disposableRoot: Disposable)
  : ConsoleMessageBuilder(debugProcess) {

  /**
   * Turns the content type into a level class and the source into a lowercased source class. For
   * example, LOG_WARNING_OUTPUT with source "Network" gives "level-warning" and "source-network".
   * A null source gives "source-default", and any unmatched content type gives "level-log".
   */
  override fun startMessage(contentType: ConsoleViewContentType, type: MessageType, source: String?) {
    tasks.add {
      val level = when {
        contentType == ConsoleViewContentType.LOG_ERROR_OUTPUT || contentType == ConsoleViewContentType.ERROR_OUTPUT -> "error"
        contentType == ConsoleViewContentType.LOG_WARNING_OUTPUT -> "warning"
        contentType == ConsoleViewContentType.LOG_INFO_OUTPUT -> "info"
        contentType == ConsoleViewContentType.LOG_DEBUG_OUTPUT -> "debug"
        else -> "log"
      }

      printer.startMessage(type, "level-$level", "source-${source?.lowercase(Locale.getDefault()) ?: "default"}")
    }
  }

  /**
   * Adds no task, so the printer gets no explicit end-of-message call from this builder.
   */
  override fun endMessage() {
  }

  override fun groupStart(groupName: String, collapsed: Boolean) {
    tasks.add {
      printer.startGroup(groupName, collapsed)
    }
  }

  override fun groupEnd() {
    tasks.add {
      printer.endGroup()
    }
  }

  /**
   * Parsing runs inside the task, at flush time. Plain segments print as Text carrying the
   * caller's style. Detected URLs print as BROWSER hyperlinks with normal output type and the
   * parser's own style.
   */
  override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
    tasks.add { UrlsAndAnsiParser.parseAndPrint(text, contentType,
                      { t, ct, s -> printer.print(Text(t, ct, s, style)) },
                      { t, info, s -> printer.print(HyperLink(t, ConsoleViewContentType.NORMAL_OUTPUT, info, LinkType.BROWSER, s)) }) }
  }

  override fun increaseLastMessageRepeatCount() {
    tasks.add {
      printer.increaseLastMessageRepeatCount()
    }
  }

  override fun clear() {
    tasks.add {
      printer.clear()
    }
  }

  /**
   * A null trace, an empty trace, or one whose first frame URL is "undefined" prints nothing, and
   * no trace bracket is queued either.
   */
  override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
    if (stackTrace == null) {
      return
    }

    if (stackTrace.callFrames().isEmpty() || "undefined" == stackTrace.callFrames().first().url()) {
      return
    }

    // Finds the widest frame name across the trace and all its parent (async) traces so every
    // frame's link starts in the same column. For example, names "foo" and "(anonymous function)"
    // (20 chars) give "foo" 17 spaces of padding.
    var maxFrameNameLen = -1
    var trace: StackTraceValue? = stackTrace
    while (trace != null) {
      maxFrameNameLen = max(maxFrameNameLen, trace.callFrames().asSequence().map { frame: CallFrameValue ->
        frameName(frame).length
      }.maxOrNull() ?: 0)
      trace = trace.parent
    }

    traced {
      var current: StackTraceValue? = stackTrace
      while (current != null) {
        // Only parent traces get the async header line with their description, while the top-level
        // trace prints its frames directly.
        if (current != stackTrace) {
          append(JSDebuggerBundle.message("js.frame.async", current.description), contentType)
          newLine()
        }
        for (frame in current.callFrames()) {
          val functionName = frameName(frame)
          append(functionName, contentType)
          append(StringUtil.repeatSymbol(' ', maxFrameNameLen - functionName.length))
          append("\t", contentType)
          // Passes resolveToScript as true, so each frame link is first mapped through the debug
          // process's source info and only falls back to the raw URL.
          addHyperLink(frame.url(), frame.lineNumber, frame.columnNumber, frame.functionName(), true, frame.scriptId())
          newLine()
        }
        current = current.parent
      }
    }
  }

  /**
   * Inline, so any tasks the block queues land between the startTrace and endTrace tasks.
   */
  private inline fun traced(task: () -> Unit) {
    tasks.add {
      printer.startTrace()
    }

    task()

    tasks.add {
      printer.endTrace()
    }
  }

  /**
   * The entity is built now and only printed on flush. Values that prepareValueEntity cannot
   * handle produce no task at all.
   */
  override fun printValue(value: XValue, xmlView: Boolean) {
    val entity = prepareValueEntity(value, xmlView) ?: return
    tasks.add { printer.print(entity) }
  }

  /**
   * Returns null for XValues other than VariableView and for views without a value.
   */
  private fun prepareValueEntity(xValue: XValue, customizeXml: Boolean): PrintableEntity? {
    if (xValue !is VariableView) {
      // todo for other XValues?
      return null
    }

    val value = xValue.value ?: return null
    var contentType = ConsoleViewContentType.getConsoleViewType(JavaScriptConsoleViewContentTypes.getValueKey(value))
    // Object values become a DeferredEntity backed by the tree's load promise. For DOM nodes shown
    // in XML view with a provider present, the promise instead resolves to a DOMNode built from
    // the node presentation, or to null when there is none.
    return if (value is ObjectValue) {
      val tree = TreeRoot(xValue.variableName, contentType, xValue, debugProcess, disposableRoot)
      var entityPromise: Promise<*> = tree.loadPromise
      if (value.type == ValueType.NODE && domPresentationProvider != null && customizeXml) {
        entityPromise = domPresentationProvider.getNodePresentation(value).then { presentation ->
          presentation?.let { DOMNode.createDOMNode(it, domPresentationProvider, contentType) }
        }
      }
      DeferredEntity(entityPromise, tree)
    }
    else {
      // A missing value string is shown as "undefined", and the literal text "undefined" switches
      // to the console info content type.
      val text = value.valueString ?: "undefined"
      if (text == "undefined") {
        contentType = ConsoleViewContentType.getConsoleViewType(CONSOLE_INFO_KEY)
      }
      Text(text, contentType)
    }
  }

  override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean) {
    // Objects are named by their description, and other values by their value string, unless an
    // expression is given.
    val valueString = if (value is ObjectValue) getObjectValueDescription(value) else value.valueString!!
    printValue(VariableView(VariableImpl(expression ?: valueString, value), object : VariableContext {
      override val evaluateContext: EvaluateContext
        get() = vm.evaluateContext ?: throw IllegalStateException("global evaluation context is null, vm $vm, vm class ${vm.javaClass.name}")

      override val viewSupport: DebuggerViewSupport
        get() = debugProcess.debuggerViewSupport

      override fun watchableAsEvaluationExpression() = false

      override val vm: Vm
        get() = messageVm
    }), xmlView)
  }

  /**
   * Same as addHyperLink but printed with the MESSAGE link type. In both, the file lookup and link
   * text are computed immediately, not at flush.
   */
  override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    val (info, linkText) = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
    tasks.add { printMessageHyperlink(linkText, info, LinkType.MESSAGE) }
  }

  override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    val (info, linkText) = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
    tasks.add { printMessageHyperlink(linkText, info, LinkType.SOURCE)}
  }

  override fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?) {
    tasks.add { printMessageHyperlink(hyperlinkText, info, LinkType.SOURCE) }
  }

  override fun printBrowserLink(url: String) {
    tasks.add { printMessageHyperlink(JsFileUtil.trimTitle(url), OpenUrlHyperlinkInfo(url, debugProcess.connection.browser), LinkType.SOURCE) }
  }

  private fun printMessageHyperlink(hyperlinkText: String, info: HyperlinkInfo?, linkType: LinkType) {
    printer.print(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, linkType))
  }

  /**
   * With resolveToScript, the debug process maps url, line and column to source info. On success,
   * the link opens the mapped navigatable and its text uses the mapped line. Otherwise the URL is
   * parsed and looked up as a local file opened at offset 0. If no file is found, the hyperlink
   * info is null.
   */
  private fun createLinkInfo(url: String, originalLine: Int, originalColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?): Pair<HyperlinkInfo?, String> {
    var line = originalLine
    val column = originalColumn
    val sourceInfo = if (resolveToScript) debugProcess.getSourceInfo(messageVm, scriptId, url, functionName, line, column) else null
    var file: VirtualFile? = null
    var parsedUrl: Url? = null
    val info: HyperlinkInfo? = if (sourceInfo == null) {
      // navigate using URL as is
      parsedUrl = ScriptDebuggerUrls.parse(url, true)
      file = parsedUrl?.let { debugProcess.findFile(it) }
      file?.let {
        val navigatable: Navigatable = PsiNavigationSupport.getInstance().createNavigatable(debugProcess.session.project, it, 0)
        HyperlinkInfo { navigatable.navigate(true) }
      }
    }
    else {
      file = sourceInfo.file
      line = sourceInfo.line
      OpenFileHyperlinkInfo(sourceInfo.createNavigatable(debugProcess.session.project))
    }
    return Pair(info, getLinkText(parsedUrl, file, url, line))
  }

  private fun getLinkText(parsedUrl: Url?, file: VirtualFile?, rawUrl: String, line: Int): String {
    // Prefers the file name, then the decoded URL without parameters, then the raw string, and
    // shortens the result to 25 characters with an ellipsis.
    val name = file?.name ?: parsedUrl?.trimParameters()?.toDecodedForm() ?: rawUrl
    val linkText = StringUtil.shortenPathWithEllipsis(name, 25, true)
    return if (line < 0) linkText else "$linkText:${line + 1}"
  }

  /**
   * Runs the queued tasks in insertion order. The list is not cleared here.
   */
  override fun flush() {
    tasks.forEach { it() }
  }
}

/**
 * Frames with an empty function name are labelled "(anonymous function)", which also feeds the
 * padding width.
 */
private fun frameName(frame: CallFrameValue): String {
  val name = frame.functionName()
  return if (name.isEmpty()) "(anonymous function)" else name
}
