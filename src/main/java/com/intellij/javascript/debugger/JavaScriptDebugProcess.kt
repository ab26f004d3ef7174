package com.intellij.javascript.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.Url

const val USE_ANY_BREAKPOINT_REGISTRY_OPTION = "js.debugger.chrome.use.any.breakpoint"

val LOG: Logger = logger<JavaScriptDebugProcess<*>>()

/**
 * A null scheme gives false. The comparison is case-sensitive.
 */
internal fun hasWebpackScheme(url: Url): Boolean = url.scheme == "webpack"
