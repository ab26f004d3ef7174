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
  fun showInputDialog(project: Project?, message: String, title: String, icon: javax.swing.Icon?, initialValue: String?,
                      validator: InputValidator?): String? = showInputDialog(null as java.awt.Component?, message, title, icon, initialValue, validator)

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
abstract class DialogWrapper(project: Project?) {
  constructor(project: Project?, canBeParent: Boolean) : this(project)

  var title: String = ""

  val okAction: javax.swing.Action = object : javax.swing.AbstractAction("OK") {
    override fun actionPerformed(e: java.awt.event.ActionEvent?) = doOKAction()
  }

  protected open fun describe(): String = title

  /**
   * Empty in this stub, while the platform's init() builds the dialog's panels by calling
   * createCenterPanel().
   */
  protected fun init() {}

  protected fun initValidation() {}

  protected open fun createCenterPanel(): javax.swing.JComponent? = null

  open fun getPreferredFocusedComponent(): javax.swing.JComponent? = null

  protected open fun doOKAction() {}

  /**
   * An "OK" answer gives true here without running doOKAction(), which the platform's OK button
   * calls.
   */
  fun showAndGet(): Boolean {
    val answer = Host.nextAnswer()
    Host.log("Dialog [$title]: ${describe()} [OK] [Cancel] -> ${answer ?: "(closed)"}")
    return answer.equals("OK", ignoreCase = true)
  }
}

/** A yes/no question; show() takes the launcher's answer ("Yes", else no). */
class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  fun show(): Int = Messages.showYesNoDialog(null, message, title, "Yes", "No", null)

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
