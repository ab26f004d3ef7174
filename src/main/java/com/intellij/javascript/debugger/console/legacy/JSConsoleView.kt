/*
 * A language console whose text operations all go through one shared read-write lock: changes such
 * as print, clear, flush and dispose hold the write lock, while size and deferred-output queries
 * hold the read lock. Clearing also wipes the gutter provider's data under that same lock. Repeat
 * counts are handled by the gutter provider. Each call to `getMessageBuilder` returns a new
 * `EditorConsoleMessageBuilder` that prints into this view and uses the same gutter provider.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.debugger.Vm
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

class JSConsoleView(private val contentLock: ReentrantReadWriteLock, helper: LanguageConsoleBuilder.MyHelper, private val gutterContentProvider: EditorConsoleGutterProvider,
  val debugProcess: JavaScriptDebugProcess<*>) : LanguageConsoleBuilder.GutteredLanguageConsole(helper, gutterContentProvider), WebConsole {
  override fun clear() {
    // Text and gutter data are cleared inside one write lock, so no reader sees one cleared
    // without the other.
    contentLock.write {
      super.clear()
      gutterContentProvider.doClear()
    }
  }

  /**
   * The read lock lets `getContentSize` and this check run alongside each other, while excluding
   * the writers above.
   */
  override fun hasDeferredOutput(): Boolean {
    val lock = contentLock.readLock()
    lock.lock()
    try {
      return super.hasDeferredOutput()
    }
    finally {
      lock.unlock()
    }
  }

  override fun dispose() {
    contentLock.write {
      super.dispose()
    }
  }

  override fun print(text: String, contentType: ConsoleViewContentType, info: HyperlinkInfo?) {
    contentLock.write {
      super.print(text, contentType, info)
    }
  }

  override fun getContentSize(): Int {
    val lock = contentLock.readLock()
    lock.lock()
    try {
      return super.getContentSize()
    }
    finally {
      lock.unlock()
    }
  }

  override fun flushDeferredText() {
    contentLock.write {
      super.flushDeferredText()
    }
  }

  override fun doClear() {
    contentLock.write {
      super.doClear()
    }
  }

  override fun increaseLastMessageRepeatCount() {
    gutterContentProvider.increaseLastMessageRepeatCount(this)
  }

  /**
   * The VM argument is not used; every builder shares this view and its gutter provider.
   */
  override fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder {
    return EditorConsoleMessageBuilder(this, debugProcess, gutterContentProvider)
  }
}
