// Stand-in for the RBS plug-in: its inheritance inspection, which finds nothing here.
package com.intellij.lang.ruby.rbs.inspections.inheritance

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor

class RbsModuleUsedAsSuperclassInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
}
