// Stand-in for the remote-development connection layer: its timeouts.
package com.intellij.platform.split.connection.impl.config

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object ConnectionConfiguration {
  class Setting(val value: Duration)

  val connectionIdleTimeout = Setting(60.seconds)
  val transportReadyTimeout = Setting(30.seconds)
}
