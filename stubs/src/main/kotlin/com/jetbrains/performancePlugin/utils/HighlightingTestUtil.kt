// Stand-in for the performance-testing plug-in: waits on the highlighting of the selected editor.
package com.jetbrains.performancePlugin.utils

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.delay

object HighlightingTestUtil {
  suspend fun waitForCondition(condition: suspend () -> Boolean) {
    while (!condition()) delay(100)
  }

  /** Waits until the daemon has no analysis of the editor's file (the selected one where none is given) running. */
  suspend fun waitForAnalysisWithNewApproach(project: Project, editor: Editor?, timeout: Long?, suppressErrors: Boolean) {
    val document = (editor ?: FileEditorManager.getInstance(project).selectedTextEditor ?: error("No editor is opened")).document
    waitForCondition { !DaemonCodeAnalyzer.getInstance(project).isRunning(document) }
  }
}
