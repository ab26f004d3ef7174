/*
 * Contract for mapping debugger URLs to project files and back. Every member except getRemoteUrls
 * has a default that finds nothing or refuses, so an implementation overrides only the lookups it
 * supports.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import org.jetbrains.annotations.ApiStatus

interface DebuggableFileFinder {
  fun findFile(url: Url, project: Project): VirtualFile? {
    return null
  }

  fun guessFile(url: Url, project: Project): VirtualFile? {
    return null
  }

  fun searchesByName(): Boolean {
    return false
  }

  fun findNavigatable(url: Url, project: Project): Navigatable? {
    return null
  }

  fun canSetRemoteUrl(file: VirtualFile, project: Project): Boolean {
    return false
  }

  fun getRemoteUrls(file: VirtualFile): List<Url>

  @get:ApiStatus.Internal
  val allowSourceMapHeavyProcessing: Boolean
    get() = true

  /**
   * Asks the file type's registered debug-aware extension, and answers false when that file type
   * has none.
   */
  fun isOnlySourceMappedBreakpoints(file: VirtualFile): Boolean {
    val debugAware = JavaScriptDebugAware.getBreakpointAware(file.fileType)
    return debugAware != null && debugAware.isOnlySourceMappedBreakpoints()
  }
}
