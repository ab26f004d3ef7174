/*
 * Asks the host in a modal yes/no dialog, with localized title, text and button labels, whether to
 * retry after reaching the sessions limit. It then maps the answer to a two-value result.
 */
package com.intellij.cwm.plugin.ui

import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

object CWMHostNotifications {
  enum class SessionsLimitDialogResult { RETRY, CANCEL }

  fun showSessionsLimitDialog(project: Project): SessionsLimitDialogResult {
    // The trailing null passes no icon to the dialog.
    val result = Messages.showYesNoDialog(project, CodeWithMeBackendBundle.message("sessions.limit.dialog.text"),
                                          CodeWithMeBackendBundle.message("sessions.limit.dialog.title"),
                                          CodeWithMeBackendBundle.message("sessions.limit.dialog.retry"),
                                          CodeWithMeBackendBundle.message("sessions.limit.dialog.cancel"), null)
    // Only the Yes button gives RETRY; any other result, such as No, gives CANCEL.
    return if (result == Messages.YES) SessionsLimitDialogResult.RETRY else SessionsLimitDialogResult.CANCEL
  }
}
