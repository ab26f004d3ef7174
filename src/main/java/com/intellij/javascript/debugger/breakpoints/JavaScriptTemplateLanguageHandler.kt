package com.intellij.javascript.debugger.breakpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType

/**
 * Tells the file types of template languages whose files hold JavaScript that can be debugged.
 */
abstract class JavaScriptTemplateLanguageHandler {
  /**
   * Answers true for the file types of this handler's template language.
   */
  abstract fun isTemplateFileType(fileType: FileType): Boolean

  companion object {
    /**
     * JvmField lets Java read EP_NAME as a static field.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<JavaScriptTemplateLanguageHandler> = ExtensionPointName("com.intellij.javascript.debugger.templateLanguageHandler")
  }
}
