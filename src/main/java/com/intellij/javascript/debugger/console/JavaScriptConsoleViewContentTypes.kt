/*
 * Maps debugger values to console content keys so that each kind of value gets editor-style
 * coloring. Three custom keys are registered with the default number, string and keyword colors
 * when the object is first initialized. Values of any other type fall back to the standard stdout
 * key.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.Key
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

@ApiStatus.Internal
object JavaScriptConsoleViewContentTypes {
  val STRING_KEY = Key<Any>("JS_DEBUG_STRING")
  val NUMBER_KEY = Key<Any>("JS_DEBUG_NUMBER")
  val KEYWORD_KEY: Key<Any> = Key<Any>("JS_DEBUG_KEYWORD")

  /**
   * BIGINT shares the number color and SYMBOL shares the keyword color, while any type not listed
   * here prints as plain stdout.
   */
  fun getValueKey(value: Value): Key<out Any?> {
    return when (value.type) {
      ValueType.NUMBER, ValueType.BIGINT -> NUMBER_KEY
      ValueType.BOOLEAN, ValueType.UNDEFINED, ValueType.NULL, ValueType.SYMBOL -> KEYWORD_KEY
      ValueType.STRING -> STRING_KEY
      else -> ProcessOutputTypes.STDOUT
    }
  }

  /**
   * Runs on first access to the object, so the keys are registered before getValueKey can return
   * one.
   */
  init {
    ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, DefaultLanguageHighlighterColors.NUMBER)
    ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, DefaultLanguageHighlighterColors.STRING)
    ConsoleViewContentType.registerNewConsoleViewType(KEYWORD_KEY, DefaultLanguageHighlighterColors.KEYWORD)
  }
}
