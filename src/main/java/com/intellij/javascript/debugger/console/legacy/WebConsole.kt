package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.debugger.Vm

/** A console the VMs' messages are printed into: it makes a message builder for a VM and counts repeated messages. */
interface WebConsole : ConsoleView {
  override fun clear()

  override fun getContentSize(): Int

  override fun dispose()

  override fun print(text: String, contentType: ConsoleViewContentType)

  /**
   * The last message counts as repeated once more; nothing is printed again.
   */
  fun increaseLastMessageRepeatCount()

  /**
   * What the builder prints goes into this console.
   */
  fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder
}
