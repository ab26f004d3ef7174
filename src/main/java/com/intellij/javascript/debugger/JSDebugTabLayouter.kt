package com.intellij.javascript.debugger

import com.intellij.xdebugger.ui.XDebugTabLayouter

/**
 * Lays out a JavaScript debug tab; processes with more consoles register them here.
 */
open class JSDebugTabLayouter(protected val debugProcess: JavaScriptDebugProcess<*>) : XDebugTabLayouter()
