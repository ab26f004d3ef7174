@file:JvmName("HostToClientMessagingSessionKt")

package com.intellij.javascript.debugger.backend.rpc

import com.intellij.openapi.diagnostic.Logger

/**
 * The logger named after the session class.
 */
internal val SESSION_LOG = Logger.getInstance(HostToClientMessagingSession::class.java)
