package com.intellij.swagger.core.codegen.autoImport

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Imports a folder of generated code into the project with the build tool it holds.
 */
interface GeneratedCodeProcessor {
  /**
   * The name shown for this processor.
   */
  val presentableName: String

  /**
   * True where this processor can import the folder.
   */
  fun canImport(generatedSourcesRoot: VirtualFile, project: Project): Boolean

  fun importToProject(generatedSourcesRoot: VirtualFile, project: Project)
}
