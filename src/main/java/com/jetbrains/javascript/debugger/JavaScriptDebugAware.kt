package com.jetbrains.javascript.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.javascript.debugger.ExpressionInfoFactory
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.xdebugger.evaluation.ExpressionInfo
import org.jetbrains.concurrency.Promise

/**
 * A language that compiles to JavaScript tells the debugger about its files: which file type it is for, and whether
 * breakpoints in them can only be set through source maps.
 */
abstract class JavaScriptDebugAware {
  protected open val fileType: FileType?
    get() = null

  /**
   * True makes breakpoints in these files settable only through source maps.
   */
  open fun isOnlySourceMappedBreakpoints(): Boolean = false

  /** Whether this gives the expressions to evaluate in the file (null from getEvaluationInfo: the generic way). */
  open fun canGetEvaluationInfo(file: PsiFile): Boolean = false

  /** The element the Source Map Inspector shows first in a source file (null: the file's own). */
  open fun getNavigationElementForSourcemapInspector(file: PsiFile): PsiElement? = null

  open fun getEvaluationInfo(element: PsiElement, document: Document, expressionInfoFactory: ExpressionInfoFactory): Promise<ExpressionInfo?>? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<JavaScriptDebugAware> = ExtensionPointName("com.intellij.javascript.debugger.debugAware")

    @JvmStatic
    fun getBreakpointAware(fileType: FileType): JavaScriptDebugAware? = EP_NAME.extensionList.firstOrNull { it.fileType == fileType }
  }
}
