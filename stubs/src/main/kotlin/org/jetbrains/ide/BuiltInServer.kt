// Stand-in for the host platform: the built-in web server's request handlers, served by a netty HTTP server on 127.0.0.1
// (a free port, BuiltInServerManager's port) that hands each request to the registered `com.intellij.httpRequestHandler`
// extensions (404 where none takes it).
package org.jetbrains.ide

import com.intellij.openapi.extensions.ExtensionPointName
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.MultiThreadIoEventLoopGroup
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioIoHandler
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedWriteHandler
import java.net.InetSocketAddress
import org.jetbrains.io.Responses

abstract class HttpRequestHandler {
  open fun isSupported(request: FullHttpRequest): Boolean = request.method() === HttpMethod.GET || request.method() === HttpMethod.HEAD

  abstract fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<HttpRequestHandler>("com.intellij.httpRequestHandler")
  }
}

object HttpRequestHandlerServer {
  /**
   * The port is whichever free one the system assigns on first read, and the server starts then.
   * The platform's built-in server listens on port 63342 by default.
   */
  val port: Int by lazy { start() }

  private fun start(): Int {
    val group = MultiThreadIoEventLoopGroup(1, io.netty.util.concurrent.DefaultThreadFactory("built-in-server", true), NioIoHandler.newFactory())
    val channel = ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java)
      .childHandler(object : ChannelInitializer<SocketChannel>() {
        override fun initChannel(ch: SocketChannel) {
          ch.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(1 shl 20), ChunkedWriteHandler(), object : SimpleChannelInboundHandler<FullHttpRequest>() {
            override fun channelRead0(context: ChannelHandlerContext, request: FullHttpRequest) {
              val decoder = QueryStringDecoder(request.uri())
              val handled = HttpRequestHandler.EP_NAME.extensionList.any { it.isSupported(request) && it.process(decoder, request, context) }
              if (!handled) Responses.send(HttpResponseStatus.NOT_FOUND, context.channel(), request)
            }
          })
        }
      })
      .bind(InetSocketAddress("127.0.0.1", 0)).sync().channel()
    Runtime.getRuntime().addShutdownHook(Thread { group.shutdownGracefully() })
    return (channel.localAddress() as InetSocketAddress).port
  }
}
