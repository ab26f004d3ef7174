/*
 * Holds suspending print steps, each a function object given a ConsoleMessageBuilder: a plain text
 * message, a link, and the user's console input with its syntax colors.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.highlighter.EditorHighlighter

/** Prints a text as its own message. */
internal class PrintTextTask(private val text: String, private val contentType: ConsoleViewContentType)
  : suspend (ConsoleMessageBuilder) -> Unit {
  /**
   * Starts a new message of the same content type, then appends the whole text as one fragment.
   */
  override suspend fun invoke(builder: ConsoleMessageBuilder) {
    builder.startMessage(contentType)
    builder.append(text, contentType)
  }
}

/** Prints a link. */
internal class PrintHyperlinkTask(private val text: String, private val info: HyperlinkInfo?)
  : suspend (ConsoleMessageBuilder) -> Unit {
  override suspend fun invoke(builder: ConsoleMessageBuilder) {
    builder.addHyperLink(text, info)
  }
}

/** Prints the console's input as an evaluation's input, each token with its highlighting. */
internal class PrintUserInputTask(private val highlighter: EditorHighlighter, private val text: String)
  : suspend (ConsoleMessageBuilder) -> Unit {
  override suspend fun invoke(builder: ConsoleMessageBuilder) {
    builder.startMessage(ConsoleViewContentType.USER_INPUT, MessageType.EVAL_IN)
    val iterator = highlighter.createIterator(0)
    // Walks the highlighter's tokens from offset 0 and stops at the text's end, clipping the last
    // token. E.g. for text of length 5 and a token 3..8, it appends text[3, 5) with that token's
    // colors as inline CSS.
    while (!iterator.atEnd() && iterator.start < text.length) {
      builder.append(text.substring(iterator.start, minOf(iterator.end, text.length)), ConsoleViewContentType.USER_INPUT,
                     textAttributesToInlineCss(iterator.textAttributes))
      iterator.advance()
    }
  }
}
