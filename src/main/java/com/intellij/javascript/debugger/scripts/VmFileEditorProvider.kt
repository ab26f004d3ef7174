/*
 * Gives VM script files their own editor and hides the default text editor for them; other files
 * are declined.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Opens a VM script's file in a [VmFileEditor] instead of the text editor. */
internal class VmFileEditorProvider : FileEditorProvider, DumbAware {
  /**
   * Only VmScriptFile instances match, and that is what keeps the cast in createEditor from
   * failing.
   */
  override fun accept(project: Project, file: VirtualFile) = file is VmScriptFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = VmFileEditor(project, file as VmScriptFile)

  override fun getEditorTypeId() = "js.vm.file.editor"

  override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
