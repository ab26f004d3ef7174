/*
 * Suspends until the traffic light of the selected text editor shows a finished state, polling its
 * status every 500 ms under a read action and logging each title; an empty title or one in
 * FINISHED_STATUSES ends the wait.
 */
package com.intellij.cwm.guest.performanceTesting.util

import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.delay

internal object TrafficLightWaiter {
  /**
   * Matched exactly against the status title.
   */
  val FINISHED_STATUSES = setOf("No problems found")

  private fun getTrafficLineRender(editor: EditorImpl): TrafficLightRenderer? =
    (((editor.markupModel as EditorMarkupModelImpl).errorStripeRenderer) as? TrafficLightRenderer)

  suspend fun waitTrafficLineRenderReady(project: Project) {
    val editor = FileEditorManager.getInstance(project).selectedTextEditor as EditorImpl
    waitTrafficLineRenderReady(editor)
  }

  // Polls until the traffic light reports an empty or finished status
  private suspend fun waitTrafficLineRenderReady(editor: EditorImpl) {
    waitForCondition {
      // A missing renderer or status counts as not ready, so polling continues.
      val status = readAction {
        getTrafficLineRender(editor)?.status
      } ?: return@waitForCondition false

      logger<TrafficLightWaiter>().info("Traffic light status: '${status.title}'")

      status.title.isEmpty() || FINISHED_STATUSES.contains(status.title)
    }
  }

  /**
   * The condition is checked before any delay, so one that is already true returns at once.
   */
  private suspend fun waitForCondition(checkInterval: Long = 500, condition: suspend () -> Boolean) {
    while (!condition()) {
      delay(checkInterval)
    }
  }
}
