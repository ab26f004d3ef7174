package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon
import org.jetbrains.debugger.CustomPropertiesValuePresentation
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue

internal fun doSetObjectPresentation(node: XValueNode,
                            properties: List<Variable>,
                            objectValue: ObjectValue,
                            icon: Icon) {
  // With no chosen properties, the default object presentation is used. Otherwise only the given
  // properties are shown.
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
  // This throws if the context's view support is any other type.
  return (context.viewSupport as JavaScriptDebuggerViewSupport).debugProcess
}

/**
 * The injected helper variable is hidden from the variables view.
 */
internal fun isVariableVisible(variable: Variable): Boolean = variable.name != "_jb_debug_helper"

internal val propertiesToShow: List<String>
  get() {
    val customObjectPresentationSettings = JavaScriptDebuggerSettings.getInstance().objectPresentation
    // The list is empty when custom object presentation is disabled.
    return if (customObjectPresentationSettings.isEnabled) customObjectPresentationSettings.propertiesToShow else emptyList()
  }
