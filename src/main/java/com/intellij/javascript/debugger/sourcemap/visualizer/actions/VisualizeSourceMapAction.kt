package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Consumer
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.io.LocalFileFinder

internal class VisualizeSourceMapAction : BaseSourceMapAction() {
  /**
   * Finds the generated script: the map's "file" entry relative to the map, then as a local path;
   * otherwise the map's name without ".map" in the same folder.
   */
  override fun perform(sourceMap: SourceMap, file: VirtualFile, project: Project) {
    val generatedFile: VirtualFile?
    val outFile = sourceMap.outFile
    if (outFile == null) {
      val fileName = file.getName()
      generatedFile = if (!fileName.endsWith(".map")) null else file.getParent().findChild(fileName.removeSuffix(".map"))
    }
    else {
      generatedFile = file.getParent().findFileByRelativePath(outFile) ?: LocalFileFinder.findFile(outFile)
    }

    // If nothing is found, the user picks the script, starting in the map's folder.
    if (generatedFile == null) {
      val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE)
      descriptor.setTitle(JSDebuggerBundle.message("js.scripts.visualize.select.generated"))
      FileChooser.chooseFile(descriptor, project, file.getParent(), Consumer { generatedFile: VirtualFile? -> visualizeMap(sourceMap, generatedFile!!, null, project) })
    }
    else {
      visualizeMap(sourceMap, generatedFile, null, project)
    }
  }
}
