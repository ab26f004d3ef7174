/*
 * Keeps browser tabs opened by local launches so that a later launch of the same run profile can
 * reuse its tab, and closes every registered tab when the service is disposed. addTabToReuse
 * records a tab in two places: a set that dispose walks, and a weak map keyed by the unwrapped run
 * profile that getTabToReuse reads. On dispose the tabs are grouped by address. Each address gets
 * one HTTP client connection, and once that connection is active it asks the browser to close each
 * of its tabs.
 */
package com.jetbrains.debugger.wip

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.WrappingRunConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.util.containers.ContainerUtil
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpVersion
import org.jetbrains.io.SimpleChannelInboundHandlerAdapter
import org.jetbrains.ide.BuiltInServerManager
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentMap
import java.util.stream.Collectors

@Service
class ChromeLocalConnectedTabsService : Disposable {

  // tabs that are waiting to be closed on application shuts down
  private val registeredTabs: MutableSet<PageConnection> = ConcurrentCollectionFactory.createConcurrentSet<PageConnection>()
  // tabs that we want to reuse between different play launches
  private val tabsToReuse: ConcurrentMap<RunProfile, PageConnection> =
    ContainerUtil.createConcurrentWeakMap<RunProfile, PageConnection>()

  fun getTabToReuse(runProfile: RunProfile): PageConnection? =
    tabsToReuse[getRunProfile(runProfile)]

  fun addTabToReuse(runProfile: RunProfile, tab: PageConnection) {
    // Tabs without an id are neither reused nor closed later, which is why dispose can assume
    // tab.id is non-null. A second tab for the same profile replaces the map entry, but the first
    // tab stays in the set and is still closed on dispose.
    if (tab.id != null) {
      registeredTabs.add(tab)
      tabsToReuse.put(getRunProfile(runProfile), tab)
    }
  }

  override fun dispose() {
    if (registeredTabs.isEmpty()) {
      return
    }

    // For example, two tabs on one address and one tab on another give two groups. That makes two
    // connections, and the first of them sends two close requests.
    val connections = registeredTabs.stream().collect(Collectors.groupingBy(PageConnection::address))
    for ((address, tabs) in connections) {
      val bootstrap = BuiltInServerManager.getInstance().createClientBootstrap()
      bootstrap.handler(object : ChannelInitializer<Channel>() {
        override fun initChannel(channel: Channel) {
          // The codec and the aggregator turn each reply into one FullHttpResponse of at most
          // 10485760 bytes. The reply is then dropped, because messageReceived does nothing.
          channel.pipeline().addLast(HttpClientCodec(),
                                     HttpObjectAggregator(10485760),
                                     object : SimpleChannelInboundHandlerAdapter<FullHttpResponse>() {
                                       override fun messageReceived(context: ChannelHandlerContext, message: FullHttpResponse) {
                                       }

                                       // The close requests are written only after the channel is
                                       // active, and all tabs of the group share that one channel.
                                       override fun channelActive(context: ChannelHandlerContext) {
                                         super.channelActive(context)
                                         for (tab in tabs) {
                                           sendCloseTab(context, tab.id!!, tab.address)
                                         }
                                       }

                                       private fun sendCloseTab(context: ChannelHandlerContext, tab: String, address: InetSocketAddress) {
                                         val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/json/close/" + tab)
                                         request.headers().set(HttpHeaderNames.HOST, address.toHttpHeaderHostField())
                                         request.headers().set(HttpHeaderNames.ACCEPT, "*/*")
                                         context.channel().writeAndFlush(request)
                                       }
                                     })
        }
      })
      bootstrap.connect(address)
    }
  }

  /**
   * Unwrapping lets a wrapping configuration and the configuration it wraps share one reuse entry.
   */
  private fun getRunProfile(runProfile: RunProfile): RunProfile {
    return WrappingRunConfiguration.unwrapRunProfile(runProfile)
  }
}
