// Stand-in for the RBS plug-in: its probable-bug inspections. Only the duplicate-declarations one looks at the file (a method
// declared twice in one body); the others find nothing here.
package com.intellij.lang.ruby.rbs.inspections.probableBugs

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.ruby.rbs.lang.parser.RbsElement
import com.intellij.lang.ruby.rbs.lang.parser.RbsParser
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.elementType

class RbsDuplicateDeclarationsInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (element !is RbsElement || element.elementType != RbsParser.METHOD) return
      val name = RbsParser.nameOf(element) ?: return
      val earlier = element.parent.children.takeWhile { it != element }
        .any { it is RbsElement && it.elementType == RbsParser.METHOD && RbsParser.nameOf(it)?.text == name.text }
      if (earlier) holder.registerProblem(name, "Method '${name.text}' is declared twice", ProblemHighlightType.GENERIC_ERROR)
    }
  }
}

class RbsBadTypeArgumentTypeInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsBadTypeVariableDefaultTypeInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsConflictingTypeVariableCountInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsConflictingTypeVariableVarianceInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsCyclicClassModuleAliasDeclarationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsDuplicateKeywordParameterInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsInconsistentClassModuleAliasInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsIncorrectInclusionCallInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsIncorrectTypeArgumentCountInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsIncorrectTypeArgumentVarianceInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsInvalidMethodOverloadInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsInvalidTypeArgumentUsageInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}

class RbsUnresolvedReferenceInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}
