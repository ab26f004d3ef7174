@file:JvmName("HostToClientMessagingSessionKt")

package com.intellij.javascript.debugger.backend.rpc

import com.intellij.openapi.diagnostic.Logger

/**
 * One logger shared by the whole package, named after the session class.
 */
internal val LOG = Logger.getInstance(HostToClientMessagingSession::class.java)
