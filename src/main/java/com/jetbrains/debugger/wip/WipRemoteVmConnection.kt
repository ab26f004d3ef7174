package com.jetbrains.debugger.wip

import com.intellij.openapi.util.Disposer
import com.intellij.util.Url
import com.intellij.util.io.socketConnection.ConnectionStatus
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.ByteBuf
import io.netty.channel.Channel
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.MultiThreadIoEventLoopGroup
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioIoHandler
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import io.netty.util.concurrent.DefaultThreadFactory
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.wip.MessagingLogger
import org.jetbrains.wip.BrowserWipVm
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipVm

/**
 * 256 * 1024 * 1024 = 268,435,456 bytes. This caps the aggregated HTTP reply and the aggregated
 * WebSocket frames; a larger message fails aggregation.
 */
private const val MAX_CONTENT_LENGTH = 256 * 1024 * 1024

/**
 * One lazily created group is shared by all connections. 0 threads lets Netty pick its default
 * count, and daemon threads do not keep the JVM alive.
 */
private val eventLoopGroup by lazy { MultiThreadIoEventLoopGroup(0, DefaultThreadFactory("WIP connection", true), NioIoHandler.newFactory()) }

/**
 * The value of a Host header for the address: host:port, an IPv6 host in brackets.
 */
fun InetSocketAddress.toHttpHeaderHostField(): String {
  val host = hostString
  // Examples: "::1" on port 9229 gives "[::1]:9229" and "localhost" on port 9222 gives
  // "localhost:9222". The colon check also brackets an IPv6 literal that was never resolved.
  return if (address is Inet6Address || host.contains(':')) "[$host]:$port" else "$host:$port"
}

/**
 * A debuggable page (or process) that a DevTools endpoint lists at /json.
 */
class PageConnection(val url: String,
                     val title: String?,
                     val type: String,
                     val webSocketDebuggerUrl: String?,
                     val id: String?,
                     val address: InetSocketAddress)

/**
 * Connects to a DevTools endpoint: asks it for its pages (GET /json), picks one (the one at [url], else the first
 * that can be debugged) and opens the page's debugger WebSocket; the VM lives on that WebSocket.
 * [vmNameSuffix] tells the VM apart from the others of the same process (child processes get "-0", "-1", ...).
 */
open class WipRemoteVmConnection(val url: Url? = null, private val vmNameSuffix: String? = null) : RemoteVmConnection<WipVm>() {
  override fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): Bootstrap =
    createBootstrap().handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        // The aggregator comes before the handler, so the handler only sees complete responses.
        channel.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(MAX_CONTENT_LENGTH), createChannelHandler(address, vmResult))
      }
    })

  fun createBootstrap(): Bootstrap =
    Bootstrap().group(eventLoopGroup).channel(NioSocketChannel::class.java).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 2000)

  protected open fun createChannelHandler(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): ChannelHandler =
    object : SimpleChannelInboundHandler<FullHttpResponse>() {
      override fun channelActive(context: ChannelHandlerContext) {
        super.channelActive(context)
        // The page list is requested as soon as the TCP connection is up.
        sendGetJson(address, context, vmResult)
      }

      override fun channelRead0(context: ChannelHandlerContext, message: FullHttpResponse) {
        try {
          // On success the /json channel is closed by connectDebugger; on failure it is closed
          // here.
          if (!connectToPage(context, address, message.content(), vmResult)) {
            vmResult.setError("No page to debug at ${address.toHttpHeaderHostField()}")
            context.close()
          }
        }
        catch (e: Exception) {
          vmResult.setError(e)
          context.close()
        }
      }

      @Deprecated("Deprecated in Java")
      override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
        vmResult.setError(cause)
        context.close()
      }
    }

  fun sendGetJson(address: InetSocketAddress, context: ChannelHandlerContext, vmResult: AsyncPromise<WipVm>) {
    val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/json")
    request.headers().set(HttpHeaderNames.HOST, address.toHttpHeaderHostField())
    request.headers().set(HttpHeaderNames.ACCEPT, "application/json")
    // Only a failed write rejects; on success the result waits for the reply.
    context.channel().writeAndFlush(request).addListener { if (!it.isSuccess) vmResult.setError(it.cause()) }
  }

  /** Reads the page list; false when there is no page to connect to. */
  protected fun connectToPage(context: ChannelHandlerContext, address: InetSocketAddress, content: ByteBuf, vmResult: AsyncPromise<WipVm>): Boolean {
    // A reply that is no page list (the new tab a /json/new request gives) lists no page yet.
    val reply = Json.parseToJsonElement(content.toString(Charsets.UTF_8)) as? kotlinx.serialization.json.JsonArray ?: return false
    val pages = reply.map { element ->
      val page = element.jsonObject
      // A missing field, a JSON null or a non-primitive value gives null.
      fun string(name: String) = (page[name] as? JsonPrimitive)?.contentOrNull
      // A missing url or type becomes "", and such a page matches no known type.
      PageConnection(string("url") ?: "", string("title"), string("type") ?: "", string("webSocketDebuggerUrl"), string("id"), address)
    }
    return processPageConnections(context, null, pages, vmResult)
  }

  /** Connects to the page at [url], else to the first debuggable one; true when it connects. */
  protected open fun processPageConnections(context: ChannelHandlerContext,
                                            debugMessageQueue: MessagingLogger?,
                                            pageConnections: List<PageConnection>,
                                            vmResult: AsyncPromise<WipVm>): Boolean {
    val debuggable = pageConnections.filter { it.webSocketDebuggerUrl != null }
    // Example: if url is set but no debuggable page has it, the first debuggable page is used
    // instead.
    val page = (if (url == null) null else debuggable.firstOrNull { it.url == url.toExternalForm() }) ?: debuggable.firstOrNull() ?: return false
    connectDebugger(page, context, vmResult, debugMessageQueue)
    return true
  }

  /** Opens the page's debugger WebSocket (on the address the page was listed at) and makes the VM on it. */
  fun connectDebugger(page: PageConnection, context: ChannelHandlerContext, result: AsyncPromise<WipVm>, debugMessageQueue: MessagingLogger?) {
    // The /json channel has done its job; the debugger WebSocket is opened on a new channel.
    context.close()
    // Never null here: callers pass only pages with a debugger URL.
    val uri = URI(page.webSocketDebuggerUrl!!)
    // Without an Origin header: a browser refuses DevTools WebSockets from origins it was not told to allow.
    val handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, DefaultHttpHeaders(), MAX_CONTENT_LENGTH,
                                                                    true, false, -1, false, false)
    createBootstrap().handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        channel.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(MAX_CONTENT_LENGTH), WebSocketClientProtocolHandler(handshaker),
                                   WebSocketFrameAggregator(MAX_CONTENT_LENGTH), object : ChannelInboundHandlerAdapter() {
          override fun userEventTriggered(context: ChannelHandlerContext, event: Any) {
            // Every other event is passed on unchanged.
            if (event != WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
              super.userEventTriggered(context, event)
              return
            }
            // Removed so the VM is created only once, on the first handshake completion.
            context.pipeline().remove(this)
            val vm = when (page.type) {
              "node" -> NodeWipVm(debugEventListener, context.channel())
              "page" -> BrowserWipVm(debugEventListener, context.channel())
              else -> WipVm(debugEventListener, context.channel())
            }
            // Example: title "app" with suffix "-0" gives "app-0"; a null title stays null.
            vm.title = page.title?.let { if (vmNameSuffix == null) it else "$it$vmNameSuffix" }
            vm.presentableName = vm.title ?: page.url
            vm.currentUrl = com.intellij.util.Urls.parseEncoded(page.url)
            // The VM is handed on once its domains are enabled (a page's debugger is not, before it has answered).
            vm.initDomains().onProcessed { result.setResult(vm) }
          }
        })
      }
    }).connect(InetSocketAddress(page.address.address ?: java.net.InetAddress.getByName(page.address.hostString), uri.port.takeIf { it > 0 } ?: page.address.port))
      .addListener { if (!it.isSuccess) result.setError(it.cause()) }
  }
}

/**
 * A connection to a VM on this machine; it is disposed once closed, unless [shouldDisposeOnClose] says otherwise.
 */
open class WipLocalVmConnection(url: Url? = null) : WipRemoteVmConnection(url) {
  init {
    stateChanged { state ->
      if ((state.status == ConnectionStatus.DISCONNECTED || state.status == ConnectionStatus.DETACHED) && shouldDisposeOnClose()) {
        // Either DISCONNECTED or DETACHED disposes the connection.
        Disposer.dispose(this)
      }
    }
  }

  open fun shouldDisposeOnClose(): Boolean = true
}

/**
 * A connection to an Electron process: its main process is the only page it debugs.
 */
class WipWithExclusiveWebsocketChannelVmConnection : WipLocalVmConnection() {
  override fun processPageConnections(context: ChannelHandlerContext,
                                      debugMessageQueue: MessagingLogger?,
                                      pageConnections: List<PageConnection>,
                                      vmResult: AsyncPromise<WipVm>): Boolean {
    // Only the first listed page is considered; if it has no debugger URL, the connection fails
    // even when later pages have one.
    val page = pageConnections.firstOrNull()?.takeIf { it.webSocketDebuggerUrl != null } ?: return false
    connectDebugger(page, context, vmResult, debugMessageQueue)
    return true
  }
}
