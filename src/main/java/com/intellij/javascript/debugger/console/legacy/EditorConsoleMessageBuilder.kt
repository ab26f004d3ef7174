/*
 * Turns console messages from the debugger into printed text and gutter annotations, through a
 * queue of deferred tasks kept in the inherited `tasks` list. Most output methods do not print at
 * once but add lambdas, and `flush` later runs them in call order against the console view. Link
 * targets are resolved when a link is added, but the gutter entry is recorded only when its task
 * runs, so it takes the content offset current at that moment. Group depth lives in the gutter
 * provider and is shared through the delegated `indentLevel`, which tasks read and write as they
 * run.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.MessageType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.LazyRangeMarkerFactory
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.Key
import com.intellij.util.Urls
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

internal class EditorConsoleMessageBuilder(private val consoleView: ConsoleView, debugProcess: JavaScriptDebugProcess<*>,
  private val gutterProvider: EditorConsoleGutterProvider) : ConsoleMessageBuilder(debugProcess) {
  /**
   * Delegated to `gutterProvider.indentLevel`, so the depth outlives this builder and is shared
   * with anything else using the same provider.
   */
  private var indentLevel by gutterProvider::indentLevel
  /**
   * Set by append tasks during a flush; `flush` clears it before and after running tasks and reads
   * it to decide whether to record the printed range as related lines.
   */
  private var hasNewLines = false

  override fun startMessage(contentType: ConsoleViewContentType, type: MessageType, source: String?) {
  }

  override fun endMessage() {
    newLine()
  }

  override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean) {
    // Evaluation blocks inside the task, so the value prints at its place in the queue during
    // `flush`, not when this method is called.
    tasks.add {
      runBlockingCancellable {
        debugProcess.globalEvaluator.printAndStoreValueToInspect(value, expression, contentType, consoleView)
      }
    }
  }

  override fun printValue(value: XValue, xmlView: Boolean) {
    throw UnsupportedOperationException()
  }

  override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
    tasks.add {
      // The length check means a lone "\n" does not count; "a\nb" sets the flag, "\n" alone does
      // not.
      if (text.length > 1 && text.contains('\n')) {
        hasNewLines = true
      }

      // The decoder splits the text at ANSI escape sequences, and each chunk is printed with the
      // content type that matches its colour key.
      AnsiEscapeDecoder().escapeText(text, ProcessOutputTypes.STDOUT) { textChunk: String, attributes: Key<*> ->
        val chunkContentType = ConsoleViewContentType.getConsoleViewType(attributes)
        consoleView.print(textChunk, chunkContentType)
      }
    }
  }

  override fun increaseLastMessageRepeatCount() {
  }

  /**
   * Runs at once rather than being queued, clearing both the gutter data and the console text.
   */
  override fun clear() {
    gutterProvider.doClear()
    consoleView.clear()
  }

  override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
    if (stackTrace == null) {
      return
    }

    val callFrames = stackTrace.callFrames()
    // Nothing is printed when the top frame's URL is the string "undefined".
    if (callFrames.isEmpty() || "undefined" == callFrames.first().url()) {
      return
    }

    newLine()
    // Queued like the frames, so doPrintIndent reads the raised level when the tasks run.
    tasks.add { indentLevel++ }
    // Walks the async parent chain; the first trace prints only its frames, and each parent after
    // it is preceded by an "Async call from" header line.
    var currentStackTraceValue: StackTraceValue? = stackTrace
    while (currentStackTraceValue != null) {
      if (currentStackTraceValue != stackTrace) {
        append("Async call from " + currentStackTraceValue.description, contentType)
        newLine()
      }

      for (callFrame in currentStackTraceValue.callFrames()) {
        printIndent()
        val functionName = callFrame.functionName()
        append(if (functionName.isEmpty()) "(anonymous function)" else functionName, contentType)
        append("\t", contentType)
        // Link resolution happens now, but the gutter entry is queued, so it lands after the
        // function name and tab in the output.
        addHyperLink(callFrame.url(), callFrame.lineNumber, callFrame.columnNumber, callFrame.functionName(), true, callFrame.scriptId())
        newLine()
      }

      currentStackTraceValue = currentStackTraceValue.parent
    }
    // Queued after every frame, matching the earlier increment so the group depth is the same once
    // the trace ends.
    tasks.add { indentLevel-- }
  }

  override fun groupStart(groupName: String, collapsed: Boolean) {
    tasks.add {
      indentLevel++
      consoleView.print("> $groupName", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun groupEnd() {
    tasks.add {
      // Clamped so that an unmatched `groupEnd` never leaves the depth below zero.
      indentLevel--
      if (indentLevel < 0) {
        indentLevel = 0
      }
      consoleView.print("<", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    addHyperLink(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
  }

  override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    var sourceLine = suggestedLine
    var sourceColumn = suggestedColumn
    var sourceInfo: SourceInfo? = null
    // A source lookup is tried only when asked and a VM is available; otherwise the URL is parsed
    // and a matching file is searched for.
    if (resolveToScript) {
      val vm = debugProcess.activeOrMainVm
      if (vm != null) {
        sourceInfo = debugProcess.getSourceInfo(vm, scriptId, url, functionName, sourceLine, sourceColumn)
      }
    }

    val file = sourceInfo?.file
    val unparsableUrl = if (sourceInfo == null) ScriptDebuggerUrls.parse(url, true) else null

    val lazyFile = if (file != null || unparsableUrl == null) file else debugProcess.findFile(unparsableUrl)
    if (sourceInfo != null) {
      sourceLine = sourceInfo.line
      sourceColumn = sourceInfo.column
    }

    // Without a file the annotation keeps only the URL, or an unparsable one if parsing failed;
    // with a file but a negative line it has no range marker; otherwise a lazy marker ties it to
    // that line and column.
    val annotation = if (lazyFile == null) Annotation(unparsableUrl ?: Urls.newUnparsable(url), sourceLine, sourceColumn)
                     else if (sourceLine < 0) Annotation(lazyFile, sourceLine, sourceColumn, null)
                     else Annotation(lazyFile, sourceLine, sourceColumn, LazyRangeMarkerFactory.getInstance(debugProcess.session.project)
                       .createRangeMarker(lazyFile, sourceLine, sourceColumn, false))

    tasks.add {
      val willNeedFileRef = annotation.line < 0 || annotation.file == null
      // File annotations with a valid line reuse an equal entry already held by the provider; the
      // last argument is true only when no such entry was found.
      val lineAnnotation = if (willNeedFileRef) null else gutterProvider.lineToAnnotation.find(annotation.file!!, annotation.line, annotation.column)
      // `contentSize` is read as the task runs, so the entry points at where the link text begins
      // at that moment.
      gutterProvider.lineToAnnotation.add(consoleView.contentSize, LineAnnotation(lineAnnotation ?: annotation, 0), lineAnnotation == null)
    }
  }

  override fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?) {
    // Plain text links are not shown here; the call only logs a warning.
    Logger.getInstance(EditorConsoleGutterProvider::class.java).warn("Not supported by legacy console")
  }

  override fun printBrowserLink(url: String) {
    Logger.getInstance(EditorConsoleGutterProvider::class.java).warn("Not supported by legacy console")
  }

  private fun printIndent() {
    tasks.add { doPrintIndent() }
  }

  private fun doPrintIndent() {
    // Prints two spaces per level, for example four spaces at level 2; a level of zero or less
    // prints nothing.
    for (i in indentLevel downTo 1) {
      consoleView.print("  ", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun flush() {
    // Captured before any output so that the whole flushed range can be recorded afterwards.
    var startOffset = consoleView.contentSize
    hasNewLines = false
    try {
      // The first queued line gets no `printIndent` task, so the current indent is printed here
      // before the tasks run.
      if (indentLevel != 0) {
        doPrintIndent()
      }

      val iterator = tasks.iterator()
      while (iterator.hasNext()) {
        // Each task is removed only after it finishes, so a task that throws stays queued along
        // with those after it, while the finally block still records the range.
        iterator.next()()
        iterator.remove()
      }
    }
    finally {
      val markAsRelatedLines = hasNewLines
      hasNewLines = false
      // When any appended text held a line break, the range from `startOffset` to the new end is
      // added to the provider's related lines.
      if (markAsRelatedLines) {
        val endOffset = consoleView.contentSize
        gutterProvider.relatedLines.add(startOffset, endOffset)
      }
    }
  }
}
