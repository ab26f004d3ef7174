/*
 * Runs a performance-test command that gathers the cached intention actions for the selected
 * editor on the EDT, timing the work in a "showQuickFixes" tracing span. The argument
 * "name|invoke" picks an action whose text starts with name and invokes it, or otherwise shows the
 * intention popup. An empty name skips the lookup and always shows the popup. Errors mark the span
 * as failed, and the span is ended on every path.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.codeInsight.intention.impl.IntentionHintComponent
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.performancePlugin.PerformanceTestSpan
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class ShowAltEnterOnClientCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {
  override fun getName(): String = NAME

  companion object {
    const val NAME = "altEnter"
    const val SPAN_NAME = "showQuickFixes"
  }

  override suspend fun doExecute(context: PlaybackContext) {
    val commandArgument = extractCommandArgument("%$NAME")
    // The !! throws if the command has no argument; "Optimize|false" splits into name "Optimize"
    // and invoke false.
    val commandList = commandArgument!!.split("|")
    val actionName = commandList[0]
    // A missing second part means invoke; toBoolean is true only for "true" in any case, so other
    // text means false.
    val invoke: Boolean = if (commandList.size == 1) {
      true
    }
    else {
      commandList[1].toBoolean()
    }
    withContext(Dispatchers.EDT) {
      val project = context.project
      val fileEditorManager = project.serviceAsync<FileEditorManager>()
      val editor = fileEditorManager.selectedTextEditor ?: throw Exception("Editor is not opened")

      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: throw Exception("PSI File is null")
      val span = PerformanceTestSpan.TRACER.spanBuilder(SPAN_NAME).startSpan()
      try {
        span.makeCurrent().use {
          val intentions = ShowIntentionActionsHandler.calcCachedIntentions(project, editor, psiFile)
          if (actionName.isNotEmpty()) {
            // match by text prefix over all intentions, fixes and notifications
            val combined = buildList {
              addAll(intentions.intentions)
              addAll(intentions.inspectionFixes)
              addAll(intentions.errorFixes)
              addAll(intentions.notifications)
            }
            span.setAttribute("number", combined.size.toLong())
            // The first prefix match wins, so plain intentions take precedence over inspection
            // fixes, error fixes and notifications.
            val intentionAction = combined.firstOrNull { it.action.text.startsWith(actionName) } ?: throw Exception("$actionName is not found among $combined")

            if (invoke) {
              ShowIntentionActionsHandler.chooseActionAndInvoke(psiFile, editor, intentionAction.action, intentionAction.action.text)
            }
          }
          // The popup appears when invoking was turned off or no name was given.
          if (!invoke || actionName.isEmpty()) {
            IntentionHintComponent.showIntentionHint(project, psiFile, editor, true, intentions)
          }
        }
      }
      catch (ex: CancellationException) {
        // Cancellation is rethrown before the generic handler so it is not recorded as an error.
        throw ex
      }
      catch (e: Throwable) {
        span.setStatus(StatusCode.ERROR)
        throw e
      }
      finally {
        span.end()
      }
    }
  }
}
