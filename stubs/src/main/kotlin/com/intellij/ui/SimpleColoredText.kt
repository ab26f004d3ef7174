// Stand-in for the host platform: text in runs, each with its attributes.
package com.intellij.ui

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

/**
 * Keeps only a style and a foreground colour, where the platform's SimpleTextAttributes also holds
 * a background and effects, which fromTextAttributes drops here.
 */
class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  fun toTextAttributes(): TextAttributes = TextAttributes(fgColor, style and (Font.BOLD or Font.ITALIC))

  override fun equals(other: Any?) = other is SimpleTextAttributes && other.style == style && other.fgColor == fgColor
  override fun hashCode() = style * 31 + (fgColor?.hashCode() ?: 0)

  companion object {
    const val STYLE_PLAIN = Font.PLAIN

    @JvmField
    val REGULAR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, null)

    @JvmStatic
    fun fromTextAttributes(attributes: TextAttributes?): SimpleTextAttributes =
      if (attributes == null) REGULAR_ATTRIBUTES else SimpleTextAttributes(attributes.fontType, attributes.foregroundColor)
  }
}

class SimpleColoredText() {
  val texts: MutableList<String> = ArrayList()
  val attributes: MutableList<SimpleTextAttributes> = ArrayList()

  constructor(text: String, attributes: SimpleTextAttributes) : this() {
    append(text, attributes)
  }

  fun append(text: String, attributes: SimpleTextAttributes) {
    texts += text
    this.attributes += attributes
  }

  override fun toString(): String = texts.joinToString("")
}
