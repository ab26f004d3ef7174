package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * The source map of a script found beside the script's local file. None yet: reading source maps joins with the
 * source-map part of the debugger.
 */
fun findSourceMapLocally(script: Script, debugProcess: JavaScriptDebugProcess<*>): SourceMap? = null
