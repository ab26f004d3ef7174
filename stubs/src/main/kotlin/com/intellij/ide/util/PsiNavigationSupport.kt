// Stand-in for the host platform: makes what opens a file at an offset (prints where).
package com.intellij.ide.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import host.Host

class PsiNavigationSupport {
  fun createNavigatable(project: Project, file: VirtualFile, offset: Int): Navigatable = Navigatable { Host.log("Navigate to ${file.name} at $offset") }

  companion object {
    private val instance = PsiNavigationSupport()

    @JvmStatic
    fun getInstance(): PsiNavigationSupport = instance
  }
}
