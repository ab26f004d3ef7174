package com.jetbrains.javascript.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType

/**
 * A language that compiles to JavaScript tells the debugger about its files: which file type it is for, and whether
 * breakpoints in them can only be set through source maps.
 */
abstract class JavaScriptDebugAware {
  protected open val fileType: FileType?
    get() = null

  open fun isOnlySourceMappedBreakpoints(): Boolean = false

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<JavaScriptDebugAware> = ExtensionPointName("com.intellij.javascript.debugger.debugAware")

    @JvmStatic
    fun getBreakpointAware(fileType: FileType): JavaScriptDebugAware? = EP_NAME.extensionList.firstOrNull { it.fileType == fileType }
  }
}
