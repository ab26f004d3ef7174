// Stand-in for the host platform: an editor's highlighter (no lexer here: the whole text is one plain token).
package com.intellij.openapi.editor.highlighter

import com.intellij.openapi.editor.markup.TextAttributes

interface HighlighterIterator {
  val start: Int
  val end: Int
  val textAttributes: TextAttributes
  fun advance()
  fun atEnd(): Boolean
}

open class EditorHighlighter {
  private var text: CharSequence = ""

  fun setText(text: CharSequence) {
    this.text = text
  }

  fun createIterator(startOffset: Int): HighlighterIterator = object : HighlighterIterator {
    private var done = startOffset >= text.length
    override val start get() = startOffset
    override val end get() = text.length
    override val textAttributes get() = TextAttributes(null, java.awt.Font.PLAIN)
    override fun advance() { done = true }
    override fun atEnd() = done
  }
}
