package com.intellij.javascript.debugger.wip

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineScope

private val LOG: Logger = Logger.getInstance(ChromeRpcVmConnection::class.java)

/**
 * Project-level service that holds a coroutine scope tied to the project lifetime.
 */
@Service(Service.Level.PROJECT)
private class ChromeRpcVmConnectionCoroutineScope(val cs: CoroutineScope)
