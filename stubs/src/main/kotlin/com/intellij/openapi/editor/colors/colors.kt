// Stand-in for the host platform: the editor's color scheme, which gives each text-attributes key its attributes.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes

/** A named kind of highlighted text with the attributes the scheme falls back to. */
class TextAttributesKey private constructor(val externalName: String, val defaultAttributes: TextAttributes?) {
  override fun toString() = externalName

  companion object {
    @JvmStatic
    fun createTextAttributesKey(externalName: String, defaultAttributes: TextAttributes?) = TextAttributesKey(externalName, defaultAttributes)
  }
}

class EditorColorsScheme {
  /**
   * Never filled in this stub, so every lookup falls back to the key's defaults.
   */
  private val attributes = HashMap<String, TextAttributes>()
  val defaultBackground: java.awt.Color = java.awt.Color.WHITE
  val defaultForeground: java.awt.Color = java.awt.Color.BLACK
  val consoleFontName: String = java.awt.Font.MONOSPACED
  @get:JvmName("consoleFontSizeValue")
  val consoleFontSize: Int = 13

  fun getConsoleFontSize(): Int = consoleFontSize
  val consoleLineSpacing: Float = 1.2f


  fun getFont(type: EditorFontType): java.awt.Font = java.awt.Font(consoleFontName, java.awt.Font.PLAIN, consoleFontSize)

  /**
   * Always the key's default; the platform's scheme gives its own color first.
   */
  fun getColor(key: ColorKey): java.awt.Color? = key.defaultColor

  /** The scheme's attributes for the key, else the key's own; null where neither has any. */
  fun getAttributes(key: TextAttributesKey?): TextAttributes? = key?.let { attributes[it.externalName] ?: it.defaultAttributes }
}

enum class EditorFontType { PLAIN, CONSOLE_PLAIN }

class ColorKey(val externalName: String, val defaultColor: java.awt.Color?)

object EditorColors {
  @JvmField val SELECTION_BACKGROUND_COLOR = ColorKey("SELECTION_BACKGROUND", java.awt.Color(0xA6, 0xD2, 0xFF))
  @JvmField val SELECTION_FOREGROUND_COLOR = ColorKey("SELECTION_FOREGROUND", null)
}

/** Told when the global color scheme changes. */
fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}

class EditorColorsManager {
  @get:JvmName("globalSchemeValue")
  val globalScheme = EditorColorsScheme()

  fun getGlobalScheme(): EditorColorsScheme = globalScheme

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance() = instance

    @JvmField
    val TOPIC = com.intellij.util.messages.Topic(EditorColorsListener::class.java)
  }
}
