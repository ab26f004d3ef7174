package com.jetbrains.nodeJs

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import java.net.InetSocketAddress

/**
 * Receives, from the Node.js processes started with the debug NODE_OPTIONS, the debug port each one listens on (one
 * number a line) and attaches the debug process to it.
 */
@ChannelHandler.Sharable
class NodeDebugPortsHandler : SimpleChannelInboundHandler<ByteBuf>() {
  @Volatile
  private var debugProcess: NodeChromeDebugProcess? = null

  fun setDebugProcess(process: NodeChromeDebugProcess) {
    debugProcess = process
  }

  override fun channelRead0(context: ChannelHandlerContext, message: ByteBuf) {
    val host = (context.channel().remoteAddress() as InetSocketAddress).address
    for (line in message.toString(Charsets.UTF_8).lines()) {
      // Blank and non-numeric lines are skipped. The port is joined with the sender's own address,
      // not with localhost.
      val port = line.trim().toIntOrNull() ?: continue
      // Ports that arrive before setDebugProcess are dropped.
      debugProcess?.connectChildProcess(InetSocketAddress(host, port))
    }
  }
}
