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
  val defaultBackground: java.awt.Color = java.awt.Color.WHITE

  private val attributes = HashMap<String, TextAttributes>()

  /** The scheme's attributes for the key, else the key's own; null where neither has any. */
  fun getAttributes(key: TextAttributesKey?): TextAttributes? = key?.let { attributes[it.externalName] ?: it.defaultAttributes }
}

/** Told when the global color scheme changes. */
fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}

class EditorColorsManager {
  val globalScheme = EditorColorsScheme()

  companion object {
    @JvmField
    val TOPIC = com.intellij.util.messages.Topic(EditorColorsListener::class.java)

    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
