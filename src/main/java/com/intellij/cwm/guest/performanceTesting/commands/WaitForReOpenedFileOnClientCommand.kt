/*
 * Waits on the client until a reopened file is the selected text editor, and then until the
 * backend daemon state on that editor's traffic-light renderer is UP_TO_DATE. It ends with the
 * highlighting-analysis wait from HighlightingTestUtil. The editor found by the first wait is
 * stored for the second wait to read, so the two waits must run in this order.
 */
@file:JvmName("WaitForReOpenedFileOnClientCommandKt")

package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.util.lateinitVal
import com.jetbrains.performancePlugin.commands.OpenFileCommand
import com.jetbrains.performancePlugin.commands.OpenFileCommandOptions
import com.jetbrains.performancePlugin.commands.WaitForReOpenedFileCommand
import com.jetbrains.performancePlugin.utils.HighlightingTestUtil
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer
import com.jetbrains.rdclient.daemon.util.presentableName

class WaitForReOpenedFileOnClientCommand(text: String, line: Int) : WaitForReOpenedFileCommand(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    // The argument after PREFIX must parse into options; a null result throws here and aborts the
    // command.
    val options: OpenFileCommandOptions = OpenFileCommand.getOptions(extractCommandArgument(PREFIX))!!
    val file = options.file
    val path = file.toNioPathOrNull()!!
    // Only the last path segment is compared, so "src/a/Main.kt" gives "Main.kt" and any open
    // document with that name matches.
    val fileName = path.fileName.toString()

    var selectedEditor: EditorImpl by lateinitVal()
    // wait until the reopened file becomes the selected editor
    HighlightingTestUtil.waitForCondition {
      val selectedTextEditor = FileEditorManager.getInstance(context.project).selectedTextEditor
      // With no selected editor or document the condition is false and polling continues.
      val document = selectedTextEditor?.document ?: return@waitForCondition false
      val presentableName = document.presentableName()
      return@waitForCondition if (presentableName == fileName) {
        // The cast throws if the selected editor is not an EditorImpl.
        selectedEditor = selectedTextEditor as EditorImpl
        true
      }
      else false
    }
    // wait until the backend daemon reports the editor as up to date
    HighlightingTestUtil.waitForCondition {
      val trafficLineRender = selectedEditor.getTrafficLineRender()
      // A missing frontend renderer gives a null state, which never equals UP_TO_DATE, so polling
      // continues.
      val daemonState = trafficLineRender?.daemonState
      logger<WaitForReOpenedFileOnClientCommand>().info("Current renderer state for ${selectedEditor.document.presentableName()} $daemonState")
      return@waitForCondition daemonState == BackendDaemonStateEnum.UP_TO_DATE
    }

    HighlightingTestUtil.waitForAnalysisWithNewApproach(context.project, null, null, false)
  }

  override fun getName(): String = NAME

  companion object {
    const val PREFIX = "%waitForReOpenedFile"
    const val NAME = "waitForReOpenedFile"
  }
}

/**
 * The markup-model cast throws on a mismatch, but the renderer uses a safe cast and yields null.
 */
internal fun EditorImpl.getTrafficLineRender() = (markupModel as EditorMarkupModelImpl).errorStripeRenderer as? FrontendTrafficLightRenderer
