// Stand-in for the host platform: its own actions a collaboration client invokes. Completion fills a lookup at the
// caret with the words of the document that start with the word typed there; show usages has the backend find the
// words equal to the one at the caret in the project's files (as many as the usages page size allows) and hands their
// future to the show-usages manager.
package host

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.usages.Usage
import com.jetbrains.rdclient.completion.CustomLookupHost
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.usages.popup.FrontendShowUsagesManager
import com.jetbrains.thinclient.frontendAppSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlin.io.path.isRegularFile
import kotlin.io.path.readLines

object ClientActions {
  fun register(manager: ActionManager) {
    manager.registerAction("CodeCompletion", CodeCompletionAction())
    manager.registerAction(IdeActions.ACTION_SHOW_USAGES, ShowUsagesAction())
  }

  private fun wordAt(text: String, offset: Int): String {
    val isWord = { c: Char -> c.isLetterOrDigit() || c == '_' }
    return text.substring(0, offset).takeLastWhile(isWord) + text.substring(offset).takeWhile(isWord)
  }

  private class CodeCompletionAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
      val editor = e.getData(CommonDataKeys.EDITOR) ?: return
      val project = editor.project
      val text = editor.document.text
      val prefix = text.substring(0, editor.caretOffset).takeLastWhile { it.isLetterOrDigit() || it == '_' }
      val calculating = CustomLookupHost.getInstance(project).lookupCalculating
      calculating.value = true
      // The variants come from the backend: a speculative request of the client's session.
      val request = CoroutineScope(Background.pool).launch {
        // Variants here are the distinct, sorted words of the document that extend the prefix,
        // leaving out the prefix itself, unlike the IDE's own basic completion, which gathers
        // variants from the registered completion contributors.
        val words = Regex("\\w+").findAll(text).map { it.value }.filter { it.startsWith(prefix) && it != prefix }.distinct().sorted().toList()
        withContext(Dispatchers.EDT) { LookupManager.getInstance(project).showLookup(editor, words) }
        calculating.value = false
      }
      FrontendAsyncRequestExecutor.getInstance(frontendAppSession).addSpeculativeRequest(request)
    }
  }

  private class TextUsage(val path: String, val line: Int, val text: String) : Usage {
    override fun toString() = "$path:$line: $text"
  }

  private class ShowUsagesAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project ?: return
      val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
      val file = FileDocumentManager.getInstance().getFile(editor.document)
      val word = wordAt(editor.document.text, editor.caretOffset)
      Host.log("Show usages of '$word'")
      service<FrontendShowUsagesManager>().usagesFound(CompletableFuture.supplyAsync { findUsages(project, file, word) })
    }

    /** The backend's search. */
    private fun findUsages(project: Project, file: VirtualFile?, word: String): Collection<Usage> {
      if (file == null || !file.exists()) throw FileNotFoundException("${file?.path} does not exist on the backend")
      if (word.isEmpty()) error("Nothing to find usages of at the caret")
      val base = Path.of(project.basePath)
      val pattern = Regex("\\b${Regex.escape(word)}\\b")
      val files = Files.walk(base).use { paths -> paths.filter { it.isRegularFile() && !base.relativize(it).toString().startsWith(".") }.sorted().toList() }
      return files.flatMap { path ->
        path.readLines().withIndex().filter { pattern.containsMatchIn(it.value) }
          .map { TextUsage(base.relativize(path).toString().replace('\\', '/'), it.index + 1, it.value.trim()) }
      }.take(service<AdvancedSettings>().getInt("ide.usages.page.size"))
    }
  }
}
