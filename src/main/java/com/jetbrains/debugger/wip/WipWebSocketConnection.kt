package com.jetbrains.debugger.wip

import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import java.net.InetSocketAddress
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.wip.WipVm

/**
 * A connection to the debugger WebSocket at [wsUrl] itself, without asking the endpoint for its pages; [isNode] tells
 * that a Node.js process listens there.
 */
class WipWebSocketConnection(private val wsUrl: String, private val isNode: Boolean) : WipRemoteVmConnection() {
  override fun createChannelHandler(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): ChannelHandler =
    object : ChannelInboundHandlerAdapter() {
      override fun channelActive(context: ChannelHandlerContext) {
        // No page list is asked for. The channel to the address only triggers connectDebugger,
        // which closes it and opens wsUrl; wsUrl also stands as the page URL.
        connectDebugger(PageConnection(wsUrl, null, if (isNode) "node" else "page", wsUrl, null, address), context, vmResult, null)
      }
    }
}
