package com.intellij.javascript.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.xdebugger.evaluation.ExpressionInfo

object JSDebuggerSupportUtils {
  private val keywords = setOf("function", "return", "var", "let", "const", "if", "else", "for", "while", "do", "new", "typeof", "delete",
                               "in", "of", "instanceof", "class", "import", "export", "switch", "case", "break", "continue", "try",
                               "catch", "finally", "throw", "void", "yield", "await", "async")

  /**
   * The reference chain (a, a.b, this.a.b) that the offset is in, up to the name at the offset; null on anything else
   * (a keyword, a literal, whitespace, a comment-free punctuation).
   */
  @JvmStatic
  fun getExpressionAtOffset(document: Document, file: PsiFile, offset: Int): ExpressionInfo? {
    val text = document.charsSequence
    // Java identifier parts also admit $ and _, as JavaScript does; indices outside the text are
    // never name parts.
    fun isNamePart(i: Int) = i in text.indices && (Character.isJavaIdentifierPart(text[i]))
    if (!isNamePart(offset)) return null
    var end = offset
    while (isNamePart(end)) end++
    var start = offset
    // This extends left over "name." pieces: for an offset inside b of this.a.b.c, the range is
    // this.a.b.
    while (true) {
      while (isNamePart(start - 1)) start--
      if (start >= 2 && text[start - 1] == '.' && isNamePart(start - 2)) start -= 1 else break
    }
    // A leading digit means a number literal: an offset on 5 in 1.5 reaches 1 and gives null.
    if (Character.isDigit(text[start])) return null
    val expression = text.subSequence(start, end).toString()
    // Only a whole keyword is rejected; a chain such as a.return passes.
    if (expression in keywords) return null
    return ExpressionInfo(TextRange(start, end), expression)
  }
}
