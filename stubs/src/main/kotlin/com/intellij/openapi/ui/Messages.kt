// Stand-in for the host platform: message dialogs. Each is printed; a question takes the launcher's answer (the text of
// the button to press), and with no answer the dialog is closed, which declines.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import host.Host

object Messages {
  const val YES = 0
  const val NO = 1

  fun showErrorDialog(project: Project?, message: String, title: String) = Host.log("Error dialog [$title]: $message")

  /** Takes the launcher's answer as the typed text (none: cancelled, null); the validator may refuse it. */
  @JvmStatic
  fun showInputDialog(parent: java.awt.Component?, message: String, title: String, icon: javax.swing.Icon?, initialValue: String? = null,
                      validator: InputValidator? = null): String? {
    val answer = Host.nextAnswer()
    val accepted = answer != null && validator?.checkInput(answer) != false
    Host.log("Input dialog [$title]: $message -> ${if (accepted) answer else if (answer == null) "(cancelled)" else "$answer (refused)"}")
    return if (accepted) answer else null
  }

  fun showYesNoDialog(project: Project?, message: String, title: String, yesText: String, noText: String, icon: Any?): Int {
    val answer = Host.nextAnswer()
    Host.log("Dialog [$title]: $message [$yesText] [$noText] -> ${answer ?: "(closed)"}")
    return if (answer.equals(yesText, ignoreCase = true)) YES else NO
  }
}

/** A dialog of the host's UI; showAndGet() presses OK when the launcher's answer is "OK". */
abstract class DialogWrapper(protected val project: Project?) {
  var title: String = ""

  protected abstract fun describe(): String

  fun showAndGet(): Boolean {
    val answer = Host.nextAnswer()
    Host.log("Dialog [$title]: ${describe()} [OK] [Cancel] -> ${answer ?: "(closed)"}")
    return answer.equals("OK", ignoreCase = true)
  }
}
