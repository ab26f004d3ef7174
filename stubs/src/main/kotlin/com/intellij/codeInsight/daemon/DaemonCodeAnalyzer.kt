// Stand-in for the host platform: the code analysis daemon (here the backend's, seen by the client): it runs the
// registered inspections on an editor's file, shows the state and result on the editor's traffic light and tells the
// listeners when it has finished.
package com.intellij.codeInsight.daemon

import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer
import host.Background
import host.CodeInsight
import host.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class DaemonCodeAnalyzer(private val project: Project) {
  interface DaemonListener {
    fun daemonFinished(fileEditors: Collection<FileEditor>) {}
  }

  private val running = ConcurrentHashMap.newKeySet<Document>()

  fun isRunning(document: Document): Boolean = document in running

  fun restart(fileEditor: TextEditor) {
    val editor = fileEditor.editor
    val renderer = editor.markupModel.errorStripeRenderer as FrontendTrafficLightRenderer
    running += editor.document
    renderer.daemonState = BackendDaemonStateEnum.ANALYZING
    renderer.status = TrafficLightRenderer.Status("Analyzing...")
    CoroutineScope(Background.pool).launch {
      try {
        val problems = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.let(CodeInsight::inspect).orEmpty()
        Host.log("Analysis of ${fileEditor.file.name}: ${problems.size} problem(s)" + problems.joinToString("") { "\n  $it" })
        renderer.status = TrafficLightRenderer.Status(if (problems.isEmpty()) "No problems found" else "")
        renderer.daemonState = BackendDaemonStateEnum.UP_TO_DATE
      }
      finally {
        running -= editor.document
      }
      project.messageBus.syncPublisher(DAEMON_EVENT_TOPIC).daemonFinished(listOf(fileEditor))
    }
  }

  /** Highlights the file again; printed and kept (host.Host). */
  fun restart(file: PsiFile, reason: Any) {
    Host.log("Highlighting restarted in ${file.name} ($reason)")
  }

  companion object {
    @JvmField
    val DAEMON_EVENT_TOPIC = Topic(DaemonListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = project.getService(DaemonCodeAnalyzer::class.java)
  }
}
