package com.intellij.cwm.connection.backend.internal

import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.ui.Messages

/**
 * The Code With Me user agreement: accepted once, and remembered.
 */
object CwmEULA {
  /**
   * Stored through the application-wide PropertiesComponent, so an acceptance holds for every
   * later check.
   */
  private const val ACCEPTED_KEY = "codeWithMe.eula.accepted"

  fun isAccepted(): Boolean = PropertiesComponent.getInstance().isTrueValue(ACCEPTED_KEY)

  /** Asks the user to accept the agreement; true when accepted. */
  fun showEulaAcceptanceDialog(): Boolean {
    val accepted = Messages.showYesNoDialog(null, CodeWithMeBackendBundle.message("eula.dialog.text"),
                                            CodeWithMeBackendBundle.message("eula.dialog.title"),
                                            CodeWithMeBackendBundle.message("eula.dialog.accept"),
                                            CodeWithMeBackendBundle.message("eula.dialog.decline"), null) == Messages.YES
    // Only acceptance is stored. After a decline, isAccepted stays false and the dialog can be
    // shown again.
    if (accepted) PropertiesComponent.getInstance().setValue(ACCEPTED_KEY, "true")
    return accepted
  }
}
