// Stand-in for the remote-development platform: a client asks the backend to open a file of the project; the backend
// opens it in the client's editors and analyses it.
package com.jetbrains.rd.platform.codeWithMe.editors

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.file.Path

@Service(Service.Level.PROJECT)
class GuestNavigationService(private val project: Project) {
  fun navigateViaBackendAsync(path: String) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.basePath).resolve(path))
               ?: error("The backend has no file $path in ${project.name}")
    CoroutineScope(Dispatchers.EDT).launch {
      DaemonCodeAnalyzer.getInstance(project).restart(FileEditorManager.getInstance(project).openFile(file))
    }
  }

  companion object {
    fun getInstance(project: Project): GuestNavigationService = project.getService(GuestNavigationService::class.java)
  }
}
