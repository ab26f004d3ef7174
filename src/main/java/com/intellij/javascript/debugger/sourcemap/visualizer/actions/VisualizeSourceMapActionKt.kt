@file:JvmName("VisualizeSourceMapActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceFileFinder
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceMapInspector
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.DimensionService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Opens the inspector as a non-modal dialog whose size is remembered under one key for all
 * projects' sessions.
 */
internal fun visualizeMap(sourceMap: SourceMap, generatedFile: VirtualFile, sourceUrl: Url?, project: Project, sourceFileFinder: SourceFileFinder? = null) {
  val dimensionKey = "SourceMapInspector.frame"
  // On first use the dialog starts at the project frame's size; without a frame the stored size
  // stays null.
  if (DimensionService.getInstance().getSize(dimensionKey, project) == null) {
    val frame = WindowManager.getInstance().getFrame(project)
    DimensionService.getInstance().setSize(dimensionKey, if (frame == null) null else frame.getSize(), project)
  }
  val dialogBuilder = DialogBuilder(project)
  val mapInspector = SourceMapInspector(sourceMap, generatedFile, project, dialogBuilder, sourceFileFinder)
  // The title uses the inspector editor's file name, which can be null if that editor has no
  // backing file.
  dialogBuilder
    .title(JSDebuggerBundle.message("js.scripts.visualize.dialog.title", mapInspector.generatedEditor.getVirtualFile()?.getName()))
    .centerPanel(mapInspector.createMainComponent(sourceUrl))
    .dimensionKey(dimensionKey)
    .showNotModal()
}
