/*
 * Builds a single CSS stylesheet string for the web console from the IDE's color scheme, console
 * content types and the console view settings. convertIDEStylesToCss appends three parts in a
 * fixed order: one class rule per console content type, then editor-wide font, background, icon
 * and selection rules, then show/hide rules per log level. Class names come from getSelectorName,
 * which the console entities also use, so that entities and rules match. Text attributes become
 * CSS declarations through one shared helper, which serves both class rules and inline styles.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.IconUtil
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.util.Locale

// Characters that may not appear in a CSS class name
private val invalidChar = Regex("[~!@$%^&*()+=,./';:\"?><\\[\\]{}|`#\\\\]")
/**
 * Prefixes "_", lowercases with the default JVM locale and replaces each invalid character with
 * "_". For example, "A.B" becomes "_a_b". Entities and stylesheet rules match only because both go
 * through this function.
 */
fun getSelectorName(contentType: ConsoleViewContentType): String = "_" + contentType.toString().lowercase(Locale.getDefault()).replace(invalidChar, "_")

/**
 * Settings rules come last, so the display rules follow every other rule in the stylesheet.
 */
fun convertIDEStylesToCss(defaultSelector: String, scheme: EditorColorsScheme, fontMetrics: FontMetrics, settings: WebConsoleViewSettings): String {
  val sb = StringBuilder()
  addConsoleViewContentTypes(sb)
  addEditorStyles(defaultSelector, scheme, sb, fontMetrics)
  addSettings(settings, sb)
  return sb.toString()
}

fun addSettings(settings: WebConsoleViewSettings, sb: StringBuilder) {
  sb.setDisplay("level-error", settings.showErrors)
  sb.setDisplay("level-warning", settings.showWarnings)
  sb.setDisplay("level-info", settings.showInfo)
  sb.setDisplay("level-log", settings.showLog)
  sb.setDisplay("level-debug", settings.showDebug)
  sb.setDisplay("source-network", settings.showNetwork)
}

/**
 * Emits, for example, ".level-log { display: none;} " when the setting is false.
 */
private fun StringBuilder.setDisplay(selector: String, value: Boolean) {
  append(".$selector { ")
  append("display: ${if (value) "block" else "none"};")
  append("} ")
}

/**
 * Multiplies the font's pixel height by the scheme's console line spacing. For example, 16 * 1.2
 * gives 19.2, which is written as a fractional px value.
 */
private fun EditorColorsScheme.getLineHeight(fontMetrics: FontMetrics) = fontMetrics.height * consoleLineSpacing

private fun addEditorStyles(defaultSelector: String, scheme: EditorColorsScheme, sb: StringBuilder, fontMetrics: FontMetrics) {
  // Lists two sources: a file named after the console font name, then one named after the plain
  // console font's PostScript name, which is used when the first fails to load.
  sb.append("""
    @font-face {
      font-family: '${scheme.consoleFontName}';
      src:
        url('fonts/${scheme.consoleFontName}.ttf') format("truetype"),
        url('fonts/${scheme.getFont(EditorFontType.CONSOLE_PLAIN).psName}.ttf') format("truetype");
    }
  """.trimIndent())
  sb.append("""
    .$defaultSelector {
      font-family:  ${scheme.consoleFontName};
      font-size:    ${fontMetrics.font.size}px;
      line-height:  ${scheme.getLineHeight(fontMetrics)}px;
      min-height:   ${scheme.getLineHeight(fontMetrics)}px;
    }
    body {  
      background-color: ${colorToCss(scheme.defaultBackground)};
    }
  """.trimIndent())
  // Scales the prompt icon to the font ascent so that the icon's size follows the console text
  // size.
  val icon = IconUtil.scaleByFont(AllIcons.Debugger.PromptInput, null, fontMetrics.ascent)
  sb.append("""
    .icon {
      background-size: ${icon.iconWidth}px ${icon.iconHeight}px;
      width: ${icon.iconWidth}px;
      height: ${icon.iconHeight}px;
    }
  """.trimIndent())
  // Each selection declaration is emitted only when the scheme defines that color. !important lets
  // it override the colors that content-type classes set on child elements.
  sb.append("""
    .selected, .selected * {
        ${scheme.getColor(EditorColors.SELECTION_BACKGROUND_COLOR)?.let { "background-color: ${colorToCss(it)} !important;" } ?: ""}
        ${scheme.getColor(EditorColors.SELECTION_FOREGROUND_COLOR)?.let { "color: ${colorToCss(it)} !important;" } ?: ""}
    }
  """.trimIndent())
}

private fun addConsoleViewContentTypes(sb: StringBuilder) {
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.NORMAL_OUTPUT), ConsoleViewContentType.NORMAL_OUTPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_ERROR_OUTPUT), ConsoleViewContentType.LOG_ERROR_OUTPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_WARNING_OUTPUT), ConsoleViewContentType.LOG_WARNING_OUTPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_DEBUG_OUTPUT), ConsoleViewContentType.LOG_DEBUG_OUTPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_INFO_OUTPUT), ConsoleViewContentType.LOG_INFO_OUTPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.USER_INPUT), ConsoleViewContentType.USER_INPUT.attributes))
  sb.append(textAttributesToCss(getSelectorName(ConsoleViewContentType.SYSTEM_OUTPUT), ConsoleViewContentType.SYSTEM_OUTPUT.attributes))
  // Registered types are appended after the seven built-in ones. Any type in both sets gets a
  // second, identical rule.
  for (type in ConsoleViewContentType.getRegisteredTypes()) {
    sb.append(textAttributesToCss(getSelectorName(type), type.attributes))
  }
}

fun textAttributesToCss(selectorName: String, attr: TextAttributes): String {
  val sb = StringBuilder()
  sb.append(".$selectorName { ")
  sb.attributesToCss(attr)
  sb.append(" } ")
  return sb.toString()
}

fun textAttributesToInlineCss(attr: TextAttributes): String {
  val sb = StringBuilder()
  sb.attributesToCss(attr)
  return sb.toString()
}

/**
 * A color declaration is added only when that color is non-null, but a font declaration is always
 * added. Effect types are mapped and joined by spaces, so strikeout plus line underscore gives
 * "line-through underline". Unmapped effects are dropped, and with none left the declaration is
 * omitted.
 */
private fun StringBuilder.attributesToCss(attr: TextAttributes) {
  attr.foregroundColor?.let { append(" color: ${colorToCss(it)};") }
  attr.backgroundColor?.let { append(" background-color: ${colorToCss(it)};") }
  append(" ${fontTypeToCss(attr.fontType)};")
  val underline = attr.flyweight.allEffects.keys.mapNotNull { effectTypeToTextDecorationLine(it) }.joinToString(" ")
  if (underline.isNotEmpty()) {
    append(" text-decoration-line: $underline;")
  }
}

/**
 * CSS rgba expects alpha in 0..1 while Color.alpha is 0..255.
 */
fun colorToCss(c: Color): String = "rgba(${c.red}, ${c.green}, ${c.blue}, ${c.alpha / 255.0})"

/**
 * Font.BOLD is 1 and Font.ITALIC is 2, so their sum 3 means bold italic. Any other value falls
 * back to normal weight.
 */
fun fontTypeToCss(fontType: Int): String {
  return when (fontType) {
    Font.PLAIN -> "font-weight: normal"
    Font.BOLD -> "font-weight: bold"
    Font.ITALIC -> "font-style: italic"
    Font.BOLD + Font.ITALIC -> "font-weight: bold; font-style: italic"
    else -> {
      "font-weight: normal"
    }
  }
}

/**
 * Only strikeout and line underscore have a CSS equivalent. Null lets callers drop every other
 * effect.
 */
fun effectTypeToTextDecorationLine(effectType: EffectType): String? {
  return when (effectType) {
    EffectType.STRIKEOUT -> "line-through"
    EffectType.LINE_UNDERSCORE -> "underline"
    else -> null
  }
}
