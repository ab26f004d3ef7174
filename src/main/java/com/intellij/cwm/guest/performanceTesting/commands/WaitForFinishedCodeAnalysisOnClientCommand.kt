/*
 * Implements a playback command that waits until the client-side daemon for the selected editor
 * reports its backend state as up to date. doExecute finds the editor's error-stripe renderer and
 * polls its daemon state through waitForCondition, logging each reading. Only then does it hand
 * off to HighlightingTestUtil for a further analysis wait.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.playback.PlaybackContext
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import com.jetbrains.performancePlugin.utils.HighlightingTestUtil
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer
import com.jetbrains.rdclient.daemon.util.presentableName
import kotlinx.coroutines.delay

/**
 * Waits until the frontend traffic light of the selected editor reports an up-to-date daemon state,
 * then waits for analysis via HighlightingTestUtil.waitForAnalysisWithNewApproach.
 */
class WaitForFinishedCodeAnalysisOnClientCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {
  companion object {
    /**
     * Returned by getName as this command's name.
     */
    const val PREFIX: String = "%waitForFinishedCodeAnalysis"
  }

  private fun getTrafficLineRender(editor: EditorImpl): FrontendTrafficLightRenderer? {
    val markupModel = editor.markupModel as EditorMarkupModelImpl
    val errorStripeRenderer = markupModel.errorStripeRenderer
    // The safe cast yields null when the stripe renderer is of any other type, which leaves
    // doExecute no state to read.
    return errorStripeRenderer as? FrontendTrafficLightRenderer
  }

  override suspend fun doExecute(context: PlaybackContext) {
    // The non-null cast throws when no text editor is selected or when it is not an EditorImpl.
    val selectedEditor = FileEditorManager.getInstance(context.project).selectedTextEditor as EditorImpl
    val frontendTrafficLight = getTrafficLineRender(selectedEditor)

    // Polls every 500 ms by default, and the condition reads the state twice: once for the log
    // line and once for the comparison.
    waitForCondition(condition = {
      val currentState = frontendTrafficLight?.getDaemonState()
      Logger.getInstance(ShowAltEnterOnClientCommand::class.java).info("Current renderer state for ${selectedEditor.document.presentableName()} ${currentState}")
      frontendTrafficLight?.getDaemonState() == BackendDaemonStateEnum.UP_TO_DATE
    })

    HighlightingTestUtil.waitForAnalysisWithNewApproach(context.project, null, 1000, false)
  }

  override fun getName(): String {
    return PREFIX
  }

  private suspend fun waitForCondition(checkInterval: Long = 500, condition: suspend () -> Boolean) {
    // The check runs before the first delay, so a condition that already holds returns without
    // waiting.
    while (!condition()) {
      delay(checkInterval)
    }
  }
}
