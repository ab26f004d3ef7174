package com.intellij.javascript.debugger.console

import com.intellij.openapi.Disposable
import java.awt.Color
import java.awt.event.KeyListener

/** Where the web console's message builders print: the history view. */
interface MessagePrinter {
  fun startMessage(type: MessageType, level: String, source: String)
  fun startGroup(groupName: String, collapsed: Boolean)
  fun endGroup()
  fun print(entity: PrintableEntity)
  fun increaseLastMessageRepeatCount()
  fun clear()
  /**
   * A trace's frames are printed between startTrace and endTrace.
   */
  fun startTrace()
  fun endTrace()
  /** Sends what [block] prints to the page at once. */
  fun runInBatch(block: () -> Unit)
}

/** The page the web console draws into. */
interface ConsoleHtmlPanel : Disposable {
  fun load(mainUrl: String)
  fun executeScript(s: String): Any?
  fun runWhenPageReady(runnable: () -> Unit)
  fun callJS(method: String, vararg args: Any)
  /**
   * The callback gets the page's answer as a string.
   */
  fun callJS(method: String, args: Array<Any>, callback: (String) -> Unit)
  /**
   * Each pair is a page method and its arguments; they run in list order.
   */
  fun runRequestsBatch(batch: List<Pair<String, Array<out Any>>>)
  fun addKeyListener(keyListener: KeyListener)
  fun removeKeyListener(keyListener: KeyListener)
  fun onInit(function: () -> Unit)
  fun setBridge(jsBridge: JSBridge)
  fun setBackground(background: Color)
}
