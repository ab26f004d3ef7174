/*
 * A suspend function object: each call makes a fresh message from the stored data through the
 * factory and prints it into the given builder.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder

/** Prints the message the factory makes of the data. */
internal class PrintMessageTask<T>(private val messageFactory: (T) -> ConsoleMessage, private val messageData: T)
  : suspend (ConsoleMessageBuilder) -> Unit {
  override suspend fun invoke(builder: ConsoleMessageBuilder) {
    messageFactory(messageData).print(builder)
  }
}
