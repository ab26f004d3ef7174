// Stand-in for the RBS plug-in: its annotators. RbsAnnotator reports an interface named without the leading '_';
// RbsHighlightingAnnotator marks keywords.
package com.intellij.lang.ruby.rbs.lang.annotator

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.ruby.rbs.lang.parser.RbsElement
import com.intellij.lang.ruby.rbs.lang.parser.RbsParser
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import java.awt.Color
import java.awt.Font

class RbsAnnotator : Annotator {
  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    if (element !is RbsElement || element.elementType != RbsParser.INTERFACE) return
    val name = RbsParser.nameOf(element)?.takeIf { it.elementType == RbsParser.CONSTANT } ?: return
    holder.newAnnotation(HighlightSeverity.ERROR, "Interface name must start with '_'").range(name.textRange).create()
  }
}

class RbsHighlightingAnnotator : Annotator {
  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    if (element.elementType == RbsParser.KEYWORD) holder.newAnnotation(HighlightSeverity.INFORMATION, null).textAttributes(KEYWORD).create()
  }

  companion object {
    val KEYWORD = TextAttributesKey.createTextAttributesKey("RBS_KEYWORD", TextAttributes(Color(0, 0, 128), Font.BOLD))
  }
}
