/*
 * Helpers and a view support that place a JavaScript VM's frames in project files and present its
 * objects in the variables tree. getSourceInfo maps a frame's generated position through the
 * script's source map when a mapping with a source exists; otherwise it uses the script's own
 * file. Object presentation filters an object's properties by the names the settings list. It
 * falls back to the default presentation when that list is empty, which is also the case when the
 * settings disable it.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.CustomPropertiesValuePresentation
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import com.intellij.javascript.debugger.sourcemap.findMapping
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.Vm
import com.intellij.javascript.debugger.scripts.getVmFile
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

internal fun doSetObjectPresentation(node: XValueNode,
                            properties: List<Variable>,
                            objectValue: ObjectValue,
                            icon: Icon) {
  // An object with none of the listed properties gets the default presentation. Otherwise only the
  // filtered properties are shown, and the node is marked as having children.
  if (properties.isEmpty()) {
    VariableView.setObjectPresentation(objectValue, icon, node)
  }
  else {
    node.setPresentation(icon, CustomPropertiesValuePresentation(objectValue, properties), true)
  }
}

internal fun getContextElement(virtualFile: VirtualFile, offset: Int, project: Project): PsiElement? {
  return XDebuggerUtil.getInstance().findContextElement(virtualFile, offset, project, true)
}

internal fun getDebugProcess(context: VariableContext): JavaScriptDebugProcess<*> {
  // Unchecked cast: a context whose view support is of another type throws ClassCastException.
  return (context.viewSupport as JavaScriptDebuggerViewSupport).debugProcess
}

/**
 * Only this exact, case-sensitive name is hidden.
 */
internal fun isVariableVisible(variable: Variable): Boolean = variable.name != "_jb_debug_helper"

internal val propertiesToShow: List<String>
  get() {
    val customObjectPresentationSettings = JavaScriptDebuggerSettings.getInstance().objectPresentation
    // Empty when custom presentation is disabled, which makes computeObjectSpecificPresentation
    // decline.
    return if (customObjectPresentationSettings.isEnabled) customObjectPresentationSettings.propertiesToShow else emptyList()
  }

/**
 * Shows a JavaScript VM's frames at their files and its objects with the properties the settings name.
 */
open class JavaScriptDebuggerViewSupport(val debugProcess: JavaScriptDebugProcess<*>) : DebuggerViewSupport {
  override fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? {
    // a position the script's map maps is shown in its source
    val map = script?.sourceMap
    // The lookup uses the frame's generated line and column. A negative source index means the
    // mapping has no source, so the frame falls back to the script's file.
    val mapping = map?.let { findMapping(it, frame.line, frame.column) }
    if (mapping != null && mapping.source >= 0) {
      // When the mapped source has no file, the code also falls through to the script's file, at
      // the generated position.
      debugProcess.findFileOrAny(map.sources[mapping.source])?.let { return SourceInfo(it, mapping.sourceLine, mapping.sourceColumn) }
    }
    // A null script, or a URL with no file, yields null.
    val file = script?.let { debugProcess.findFile(it.url) } ?: return null
    return SourceInfo(file, frame.line, frame.column)
  }

  /** The VM whose scripts this shows. */
  val vm: Vm?
    get() = debugProcess.mainVm

  /** The local file at the script's URL, else its VM file (its source loaded from the VM first when [download]). */
  fun getFileByUrlOrVmSource(script: Script, download: Boolean): Promise<VirtualFile> {
    // A local file wins even when a download is requested.
    debugProcess.findFile(script.url)?.let { return resolvedPromise(it) }
    val vmFile = getVmFile(script)
    return if (download) vmFile.ensureDownloaded() else resolvedPromise(vmFile)
  }

  override fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator = ChromeEvaluator(frame)

  /**
   * Regex.matches needs the whole decoded URL to match, not a part of it.
   */
  override fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean =
    script != null && debugProcess.libraryPatterns.any { it.matches(script.url.toDecodedForm()) }

  override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    if (!computeObjectSpecificPresentation(value, variable, context, node, icon, propertiesToShow)) {
      VariableView.setObjectPresentation(value, icon, node)
    }
  }

  /** True where this shows the object itself (here: by the properties to show, when there are any). */
  open fun computeObjectSpecificPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon,
                                             propertiesToShow: List<String>): Boolean {
    if (propertiesToShow.isEmpty()) return false
    // Asynchronous: true is returned before the properties arrive, and the node gets its
    // presentation when they do.
    value.properties.onSuccess { properties ->
      doSetObjectPresentation(node, properties.filter { it.name in propertiesToShow }, value, icon)
    }
    return true
  }
}
