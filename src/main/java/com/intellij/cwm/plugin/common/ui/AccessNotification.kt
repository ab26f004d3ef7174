package com.intellij.cwm.plugin.common.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.connection.lobby.LobbyUserInfo
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CompletableFuture

object AccessNotification {
  /**
   * Asks the host whether the guest may join; the future is true when the host accepts. It is false when the host
   * declines or the guest's connection ends before an answer.
   */
  @Suppress("UNUSED_PARAMETER")
  fun showNewAccessNotification(project: Project, lifetime: Lifetime, userName: String, clientId: ClientId, pin: String,
                                clientConnectionLifetime: Lifetime?, userInfo: LobbyUserInfo?): CompletableFuture<Boolean> {
    val answer = CompletableFuture<Boolean>()
    // Whichever completes the future first wins, because complete() on a done future does nothing.
    // A late termination or a late answer is ignored.
    clientConnectionLifetime?.onTermination { answer.complete(false) }
    // Empty when there is no user info or no email, so the dialog text then gets no suffix.
    val identity = userInfo?.email?.let { " ($it)" }.orEmpty()
    ApplicationManager.getApplication().invokeLater {
      // The connection may have ended while this waited in the queue; then no dialog is shown.
      if (answer.isDone) return@invokeLater
      val result = Messages.showYesNoDialog(project, CodeWithMeBackendBundle.message("access.dialog.text", userName, identity, pin),
                                            CodeWithMeBackendBundle.message("access.dialog.title"),
                                            CodeWithMeBackendBundle.message("access.dialog.accept"),
                                            CodeWithMeBackendBundle.message("access.dialog.decline"), null)
      answer.complete(result == Messages.YES)
    }
    return answer
  }
}
