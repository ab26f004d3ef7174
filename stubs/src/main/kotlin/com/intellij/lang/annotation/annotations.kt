// Stand-in for the host platform: annotators, which mark elements of a file with a severity, a message and text attributes.
package com.intellij.lang.annotation

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class HighlightSeverity private constructor(val name: String) {
  override fun toString() = name

  companion object {
    @JvmField val ERROR = HighlightSeverity("ERROR")
    @JvmField val WARNING = HighlightSeverity("WARNING")
    @JvmField val INFORMATION = HighlightSeverity("INFORMATION")
  }
}

class Annotation(val startOffset: Int, val endOffset: Int, val severity: HighlightSeverity, val message: String?,
                 val textAttributes: TextAttributesKey?)

interface Annotator {
  fun annotate(element: PsiElement, holder: AnnotationHolder)
}

interface AnnotationHolder {
  fun newAnnotation(severity: HighlightSeverity, message: String?): AnnotationBuilder
}

/** An annotation being made: on the element's range unless another is given. */
class AnnotationBuilder(private val element: PsiElement, private val severity: HighlightSeverity, private val message: String?,
                        private val add: (Annotation) -> Unit) {
  private var range: TextRange = element.textRange
  private var key: TextAttributesKey? = null

  fun range(range: TextRange) = apply { this.range = range }

  fun textAttributes(key: TextAttributesKey) = apply { this.key = key }

  fun create() = add(Annotation(range.startOffset, range.endOffset, severity, message, key))
}
