/*
 * Connects the WIP debugger to a page and WebSocket debugger URL that are fixed at construction.
 * The bootstrap's channel pipeline starts with an HTTP client codec and aggregator. As soon as the
 * channel is active, the handler removes itself and passes a PageConnection built from those URLs
 * and the target address to connectDebugger.
 */
package com.jetbrains.nwjs

import com.jetbrains.debugger.wip.PageConnection
import com.jetbrains.debugger.wip.WipRemoteVmConnection

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpObjectAggregator

import java.net.InetSocketAddress

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.io.SimpleChannelInboundHandlerAdapter
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.createDebugLogger

@Deprecated("Use WipWebSocketConnection instead",
            level = DeprecationLevel.WARNING)
class ForcedWipRemoteConnection(
    val forcedUrl: String,
    val forcedWebSocketDebuggerUrl: String
) : WipRemoteVmConnection(null, null) {
  override fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): Bootstrap {
    val bootstrap = createBootstrap()

    bootstrap.handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        // The aggregator caps a full HTTP response at 10 * 1024 * 1024 = 10,485,760 bytes.
        channel.pipeline().addLast(
          HttpClientCodec(), HttpObjectAggregator(10 * 1024 * 1024),
          object : SimpleChannelInboundHandlerAdapter<FullHttpResponse>() {
            override fun channelActive(context: ChannelHandlerContext) {
              super.channelActive(context)

              // disable HTTP
              context.pipeline().remove(this)

              val debugMessageQueue = createDebugLogger("js.debugger.wip.log", "_app")

              // The handshake result is built locally from forcedUrl, forcedWebSocketDebuggerUrl
              // and the channel's address, so this handler sends no HTTP request of its own.
              val handshakeResponse = PageConnection(forcedUrl, null, "browser", forcedWebSocketDebuggerUrl, null, address)
              connectDebugger(handshakeResponse, context, vmResult, debugMessageQueue)
            }

            // Left empty because the handler has already removed itself from the pipeline once the
            // channel became active.
            override fun messageReceived(context: ChannelHandlerContext, message: FullHttpResponse) {
            }
          }
        )
      }
    })
    return bootstrap
  }
}
