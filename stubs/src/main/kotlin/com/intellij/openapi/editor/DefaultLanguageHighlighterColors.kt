// Stand-in for the host platform: the language-neutral highlighting keys.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * The stub scheme gives these keys no attributes, unlike the platform's schemes.
 */
object DefaultLanguageHighlighterColors {
  @JvmField val NUMBER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_NUMBER", null)
  @JvmField val STRING: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_STRING", null)
  @JvmField val KEYWORD: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_KEYWORD", null)
  @JvmField val LINE_COMMENT: TextAttributesKey = TextAttributesKey.createTextAttributesKey("DEFAULT_LINE_COMMENT", null)
}
