// Stand-in for the host platform's netty helpers: an inbound handler whose messages arrive in messageReceived.
package org.jetbrains.io

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

abstract class SimpleChannelInboundHandlerAdapter<I> : SimpleChannelInboundHandler<I>() {
  override fun channelRead0(context: ChannelHandlerContext, message: I) = messageReceived(context, message)

  abstract fun messageReceived(context: ChannelHandlerContext, message: I)
}
