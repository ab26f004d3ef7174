@file:JvmName("JSDebuggerWsUrlFilterKt")

package com.intellij.javascript.debugger.autoAttach

/**
 * Label printed by Node.js when started with an inspector flag.
 */
internal const val NODE_WS_DEBUG_URL_PREFIX = "Debugger listening on ws://"
/**
 * Label printed by Chromium-based runtimes such as Electron.
 */
internal const val ELECTRON_WS_DEBUG_URL_PREFIX = "DevTools listening on ws://"
