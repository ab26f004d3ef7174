// Stand-in for the host platform: checks what is typed into an input dialog.
package com.intellij.openapi.ui

interface InputValidator {
  fun checkInput(inputString: String?): Boolean

  fun canClose(inputString: String?): Boolean = checkInput(inputString)
}

/** Accepts any text that is not blank. */
class NonEmptyInputValidator : InputValidator {
  override fun checkInput(inputString: String?): Boolean = !inputString.isNullOrBlank()
}

/** The platform's name for the UI DSL's panel. */
typealias DialogPanel = com.intellij.ui.dsl.builder.DialogPanel
