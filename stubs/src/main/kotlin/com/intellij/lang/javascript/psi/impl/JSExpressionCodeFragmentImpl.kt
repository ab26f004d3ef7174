// Stand-in for the JavaScript plug-in: a JavaScript expression typed apart from a file, resolved in the element it is given as
// context; completion in it offers the names its variants give that start with the prefix typed.
package com.intellij.lang.javascript.psi.impl

import com.intellij.codeInsight.lookup.LookupElement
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

  /** The names known where the fragment is evaluated, besides the language's own. */
  protected open val variants: List<LookupElement> get() = emptyList()

  /** Completion at the end of the fragment: the variants whose names start with the prefix typed. */
  fun complete(prefix: String): List<LookupElement> = variants.filter { it.lookupString.startsWith(prefix) }.distinctBy { it.lookupString }

  private companion object {
    val EXPRESSION_LANGUAGE = object : Language("JavaScript expression") {}
    val EXPRESSION = IElementType("JS_EXPRESSION", EXPRESSION_LANGUAGE)
  }
}
