/*
 * Holds the deferred that a host command response will later complete.
 */
package com.intellij.javascript.debugger.backend.rpc

import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import kotlinx.coroutines.CompletableDeferred

/**
 * As a value class, it usually compiles to the bare deferred without boxing.
 */
@JvmInline
internal value class PendingRequest(val deferred: CompletableDeferred<HostCommand.Response>)
