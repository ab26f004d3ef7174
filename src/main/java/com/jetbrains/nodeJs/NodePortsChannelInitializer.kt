/*
 * Adds the one shared ports handler to the end of each accepted socket channel's pipeline.
 */
package com.jetbrains.nodeJs

import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel

class NodePortsChannelInitializer(private val portsHandler: NodeDebugPortsHandler) : ChannelInitializer<SocketChannel>() {
  override fun initChannel(ch: SocketChannel) {
    ch.pipeline().addLast(portsHandler)
  }
}
