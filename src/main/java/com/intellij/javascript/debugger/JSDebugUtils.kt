@file:JvmName("JSDebugUtilsKt")

package com.intellij.javascript.debugger

import org.jetbrains.debugger.Script

/**
 * True for scripts with no source map, a "vm" URL scheme and an end line less than two past the
 * start line.
 */
fun isEvaluatedOneLineScript(script: Script) = script.sourceMap == null && "vm" == script.url.scheme && script.endLine - script.line < 2
