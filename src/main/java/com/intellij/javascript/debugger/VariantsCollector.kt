/*
 * Visits the elements of a line and collects step-into variants for calls whose callee resolves to
 * a single named function. For each identifier token whose parent is a reference used directly as
 * the callee of a call, the reference's target candidates are looked up. Only an unambiguous,
 * named, qualified target yields a variant.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.lang.javascript.JSKeywordSets
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.SmartList

private class VariantsCollector : LineVisitor() {
  /**
   * Stays null until the first variant is added.
   */
  var variants: MutableList<FunctionStepIntoVariant>? = null

  override fun visitElement(node: PsiElement) {
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(node.getNode().getElementType())) {
      val methodExpression = node.getParent()
      // The reference's parent must be the call itself, so references used as arguments are not
      // treated as callees.
      if (methodExpression is JSReferenceExpression && methodExpression.getParent() is JSCallExpression) {
        val candidates = TargetElementUtil.getInstance().getTargetCandidates(methodExpression as PsiReference)
        // With zero or several candidates the call is skipped rather than guessed.
        val function = if (candidates.size == 1) candidates.iterator().next() else null
        if (function is JSQualifiedNamedElement && function.getName() != null) {
          addVariant((methodExpression.getParent() as JSCallExpression?)!!, function)
        }
      }
    }

    // Every node, matching or not, is passed on to the base visitor.
    super.visitElement(node)
  }

  private fun addVariant(place: JSCallExpression, function: JSQualifiedNamedElement) {
    (variants ?: SmartList<FunctionStepIntoVariant>().also { variants = it }).add(FunctionStepIntoVariant(place, function))
  }
}
