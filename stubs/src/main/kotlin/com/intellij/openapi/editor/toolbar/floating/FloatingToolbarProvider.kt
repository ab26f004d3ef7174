// Stand-in for the host platform: the extension that puts a floating toolbar over editors.
package com.intellij.openapi.editor.toolbar.floating

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName

interface FloatingToolbarProvider {
  val actionGroup: ActionGroup
  val autoHideable: Boolean

  fun isApplicable(dataContext: DataContext): Boolean

  fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable)

  companion object {
    val EP_NAME = ExtensionPointName<FloatingToolbarProvider>("com.intellij.editorFloatingToolbarProvider")
  }
}

interface FloatingToolbarComponent {
  fun scheduleShow()
  fun scheduleHide()
  fun setAutoHideable(autoHideable: Boolean)
}

/** The data context comes from an editor. */
fun isInsideMainEditor(dataContext: DataContext): Boolean = dataContext.getData(CommonDataKeys.EDITOR) != null
