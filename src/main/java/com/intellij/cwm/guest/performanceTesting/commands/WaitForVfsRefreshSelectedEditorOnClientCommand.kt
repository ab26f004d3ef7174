/*
 * Asks the backend to reload the file shown in the client's selected editor by sending
 * "%reloadFiles" with that file's path through the backend driver.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter

class WaitForVfsRefreshSelectedEditorOnClientCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    val document = FileEditorManager.getInstance(context.project)
                     .selectedTextEditor?.document
                   ?: error("No selected editor")
    // A document that has no backing virtual file fails here, before anything is sent to the
    // backend.
    val filePath = FileDocumentManager.getInstance().getFile(document)?.path
                   ?: error("No virtual file found for the selected editor")
    PerformanceBackendDriverExecutor.execute("%reloadFiles $filePath")
  }
}
