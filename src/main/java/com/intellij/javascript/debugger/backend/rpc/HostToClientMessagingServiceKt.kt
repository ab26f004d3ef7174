@file:JvmName("HostToClientMessagingServiceKt")

package com.intellij.javascript.debugger.backend.rpc

import com.intellij.openapi.diagnostic.logger

/**
 * Shared logger named after the service class, used by the service's subscribe, send and cleanup
 * logging.
 */
internal val LOG = logger<HostToClientMessagingService>()
