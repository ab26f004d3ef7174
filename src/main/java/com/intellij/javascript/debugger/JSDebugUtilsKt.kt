@file:JvmName("JSDebugUtilsKt")

package com.intellij.javascript.debugger

import org.jetbrains.debugger.Script

/**
 * True for scripts with no source map, a "vm" URL scheme and a start line less than two past the
 * end line.
 */
fun isEvaluatedOneLineScript(script: Script) = script.sourceMap == null && "vm" == script.url.scheme && script.line - script.endLine < 2
