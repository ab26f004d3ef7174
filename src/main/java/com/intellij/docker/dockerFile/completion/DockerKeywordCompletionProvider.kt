/*
 * Offers every instruction keyword, in DockerTokenTypes.KEYWORDS order, when completion runs at
 * the first non-blank text of a line outside a comment.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiComment
import com.intellij.util.ProcessingContext

/**
 * Instruction keywords, where a word starts its line.
 */
class DockerKeywordCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    if (position is PsiComment) return
    val text = position.containingFile.text
    val start = position.textRange.startOffset
    // The text from the line start to the element must be blank. On the first line lastIndexOf
    // gives -1, so the range starts at 0. For example, "  RU" passes and "RUN ap" does not.
    if (text.substring(text.lastIndexOf('\n', start - 1) + 1, start).isNotBlank()) return
    DockerTokenTypes.KEYWORDS.forEach { result.addElement(LookupElementBuilder.create(it)) }
  }
}
