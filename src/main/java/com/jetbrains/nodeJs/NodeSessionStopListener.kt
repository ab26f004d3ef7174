/*
 * When the debug session stops, closes the Netty channel and, once the configurator's gateway
 * promise resolves, shuts that gateway down.
 */
package com.jetbrains.nodeJs

import com.intellij.xdebugger.XDebugSessionListener
import io.netty.channel.Channel

class NodeSessionStopListener(
  private val channel: Channel,
  private val nodeDebugConfigurator: NodeOptionsVariableDebugConfigurator
) : XDebugSessionListener {
  override fun sessionStopped() {
    channel.close()
    nodeDebugConfigurator.debugConnectionGatewayPromise.then { nodeDebugConnectionGateway ->
      nodeDebugConnectionGateway.shutdown()
    }
  }
}
