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
  private val attributes = HashMap<String, TextAttributes>()

  /** The scheme's attributes for the key, else the key's own; null where neither has any. */
  fun getAttributes(key: TextAttributesKey?): TextAttributes? = key?.let { attributes[it.externalName] ?: it.defaultAttributes }
}

class EditorColorsManager {
  val globalScheme = EditorColorsScheme()

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
