// Stand-in for the host platform: a language console with a gutter beside its history (headless: the history is a
// document, and the console's lines can be printed with the gutter's text for each).
package com.intellij.execution.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import host.Host

/** What a console's gutter shows beside a line of its history. */
abstract class GutterContentProvider {
  abstract fun getText(line: Int, document: Document): String?
}

class LanguageConsoleBuilder {
  open class MyHelper(val project: Project, val title: String)

  open class GutteredLanguageConsole(private val helper: MyHelper, private val gutterContentProvider: GutterContentProvider) : LanguageConsoleImpl(helper.title) {
    val document = Document("")

    override fun print(text: String, contentType: ConsoleViewContentType) = print(text, contentType, null)

    /**
     * contentType and info are ignored in this stub; only the text is kept, unlike the platform,
     * which uses both.
     */
    open fun print(text: String, contentType: ConsoleViewContentType, info: HyperlinkInfo?) {
      document.insertString(document.textLength, text)
    }

    override fun getContentSize(): Int = document.textLength

    override fun dispose() {}

    open fun hasDeferredOutput(): Boolean = false

    open fun flushDeferredText() {}

    override fun clear() = doClear()

    open fun doClear() {
      document.setText("")
    }

    /** Prints the history's lines, each with the gutter's text after it. */
    fun printContent() {
      val lines = document.text.removeSuffix("\n").split('\n')
      if (document.textLength == 0) Host.log("${helper.title}: (empty)")
      else lines.forEachIndexed { i, line ->
        Host.log("${helper.title}: $line" + (gutterContentProvider.getText(i, document)?.let { "    [$it]" } ?: ""))
      }
    }
  }
}
