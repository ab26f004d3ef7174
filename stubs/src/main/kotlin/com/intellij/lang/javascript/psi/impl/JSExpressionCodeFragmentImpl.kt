// Stand-in for the JavaScript plug-in: a JavaScript expression typed apart from a file, resolved in the element it is given as context.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.IElementType
import com.intellij.testFramework.LightVirtualFile

open class JSExpressionCodeFragmentImpl(project: Project, file: LightVirtualFile)
  : PsiFileBase(FileViewProvider(project, file), EXPRESSION_LANGUAGE) {
  var context: PsiElement? = null

  override fun parse(text: CharSequence): List<PsiElement> = if (text.isEmpty()) emptyList() else listOf(LeafElement(EXPRESSION, text))

  private companion object {
    val EXPRESSION_LANGUAGE = object : Language("JavaScript expression") {}
    val EXPRESSION = IElementType("JS_EXPRESSION", EXPRESSION_LANGUAGE)
  }
}
