// Stand-in for the host platform: runs an annotator on elements of a file and keeps the annotations it makes.
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class AnnotationHolderImpl(private val annotator: Annotator) : ArrayList<Annotation>(), AnnotationHolder {
  private var current: PsiElement? = null

  override fun newAnnotation(severity: HighlightSeverity, message: String?) =
    AnnotationBuilder(current ?: error("no element is being annotated"), severity, message) { add(it) }

  /** Runs the annotator on the element; what it makes is added to this holder. */
  fun runAnnotatorWithContext(element: PsiElement) {
    current = element
    try {
      annotator.annotate(element, this)
    }
    finally {
      current = null
    }
  }
}

class AnnotationSessionImpl private constructor(val file: PsiFile) {
  companion object {
    @JvmStatic
    fun <T> computeWithSession(file: PsiFile, isDumb: Boolean, annotator: Annotator, block: (AnnotationHolder) -> T): T =
      block(AnnotationHolderImpl(annotator))
  }
}
