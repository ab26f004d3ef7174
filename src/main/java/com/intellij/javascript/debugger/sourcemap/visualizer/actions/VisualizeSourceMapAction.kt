/*
 * Opens the source map inspector after locating the generated JavaScript a map describes. perform
 * finds it through the map's file field or, without one, through the map's own name, and asks the
 * user when both fail. visualizeMap then builds a non-modal dialog around a SourceMapInspector
 * whose size is remembered per project.
 */
@file:JvmName("VisualizeSourceMapActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceFileFinder
import com.intellij.javascript.debugger.sourcemap.visualizer.SourceMapInspector
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.DimensionService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.Consumer
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.io.LocalFileFinder

internal class VisualizeSourceMapAction : BaseSourceMapAction() {
  override fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project) {
    val generatedFile: VirtualFile?
    val outFile = sourceMap.outFile
    // Without a file field the generated file must sit beside the map: app.js.map leads to app.js
    // in the same folder, while a name not ending in .map finds nothing.
    if (outFile == null) {
      val fileName = file.getName()
      generatedFile = if (!fileName.endsWith(".map")) null else file.getParent().findChild(fileName.removeSuffix(".map"))
    }
    else {
      // The file field is tried relative to the map's folder first, then as a local path.
      generatedFile = file.getParent().findFileByRelativePath(outFile) ?: LocalFileFinder.findFile(outFile)
    }

    if (generatedFile == null) {
      val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE)
      descriptor.setTitle(JSDebuggerBundle.message("js.scripts.visualize.select.generated"))
      // The chooser offers single JavaScript files starting in the map's folder and sends the
      // choice to visualizeMap.
      FileChooser.chooseFile(descriptor, project, file.getParent(), Consumer { generatedFile: VirtualFile? -> visualizeMap(sourceMap, generatedFile!!, null, project) })
    }
    else {
      visualizeMap(sourceMap, generatedFile, null, project)
    }
  }
}

internal fun visualizeMap(sourceMap: SourceMap, generatedFile: VirtualFile, sourceUrl: Url?, project: Project, sourceFileFinder: SourceFileFinder? = null) {
  val dimensionKey = "SourceMapInspector.frame"
  // On first use the stored size is seeded with the project frame's size, so the dialog opens as
  // large as the IDE window; dimensionKey below keeps later sizes under the same key.
  if (DimensionService.getInstance().getSize(dimensionKey, project) == null) {
    val frame = WindowManager.getInstance().getFrame(project)
    DimensionService.getInstance().setSize(dimensionKey, if (frame == null) null else frame.getSize(), project)
  }
  val dialogBuilder = DialogBuilder(project)
  val mapInspector = SourceMapInspector(sourceMap, generatedFile, project, dialogBuilder, sourceFileFinder)
  dialogBuilder
    .title(JSDebuggerBundle.message("js.scripts.visualize.dialog.title", mapInspector.generatedEditor.getVirtualFile()?.getName()))
    .centerPanel(mapInspector.createMainComponent(sourceUrl))
    .dimensionKey(dimensionKey)
    .showNotModal()
}
