// Stand-in for the JavaScript plug-in: the project's JavaScript libraries (a name and the files in it; none unless added).
package com.intellij.lang.javascript.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JSLibrary(val name: String, val files: Collection<VirtualFile>)

class JSLibraryManager {
  val libraries: MutableList<JSLibrary> = java.util.concurrent.CopyOnWriteArrayList()

  fun findLibrary(file: VirtualFile): JSLibrary? = libraries.firstOrNull { file in it.files }

  companion object {
    private val managers = java.util.WeakHashMap<Project, JSLibraryManager>()

    @JvmStatic
    fun getInstance(project: Project): JSLibraryManager = synchronized(managers) { managers.getOrPut(project) { JSLibraryManager() } }
  }
}
