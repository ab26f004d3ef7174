/*
 * Connects the debugger to an NW.js VM over the WIP protocol, choosing which reported page to
 * attach to.
 */
package com.jetbrains.nwjs

import com.intellij.util.Url
import com.jetbrains.debugger.wip.PageConnection
import com.jetbrains.debugger.wip.WipLocalVmConnection
import io.netty.channel.ChannelHandlerContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.wip.MessagingLogger
import org.jetbrains.wip.WipVm

class NwjsVmConnection(url: Url? = null) : WipLocalVmConnection(url) {
  override fun processPageConnections(
    context: ChannelHandlerContext,
    debugMessageQueue: MessagingLogger?,
    pageConnections: List<PageConnection>,
    result: AsyncPromise<WipVm>,
  ): Boolean {
    // Pages are checked in list order, and the first one whose type is not background_page gets
    // the debugger, returning true. An empty list, or one with only background pages, fails the
    // promise and returns false.
    for (pageConnection in pageConnections) {
      if (pageConnection.type != "background_page") {
        connectDebugger(pageConnection, context, result, debugMessageQueue)
        return true
      }
    }

    result.setError("Cannot find page " + url + " to connect")
    return false
  }
}
