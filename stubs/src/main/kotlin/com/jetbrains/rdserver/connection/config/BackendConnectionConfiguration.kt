// Stand-in for the remote-development host: a delay given to a transport kind (none here).
package com.jetbrains.rdserver.connection.config

import com.intellij.platform.split.connection.TransportType
import kotlin.time.Duration

object BackendConnectionConfiguration {
  @Suppress("UNUSED_PARAMETER")
  fun getTransportDelay(transportType: TransportType): Duration? = null
}
