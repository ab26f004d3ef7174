@file:JvmName("JSDebuggerWsUrlFilterKt")

package com.intellij.javascript.debugger.autoAttach

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.Filter.Result
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.common.JavaScriptDebuggerIcons
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.debugger.wip.PageConnection
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import com.jetbrains.debugger.wip.WipWebSocketConnection
import com.jetbrains.nodeJs.NodeChromeDebugProcess
import io.netty.channel.ChannelHandlerContext
import java.net.InetSocketAddress
import java.net.URI
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.wip.MessagingLogger
import org.jetbrains.wip.WipVm

class JSDebuggerWsUrlFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Result? {
    // The prefix must begin the line, so any text or whitespace before it means no link.
    val prefix = when {
      line.startsWith(NODE_WS_DEBUG_URL_PREFIX) -> NODE_WS_DEBUG_URL_PREFIX
      line.startsWith(ELECTRON_WS_DEBUG_URL_PREFIX) -> ELECTRON_WS_DEBUG_URL_PREFIX
      else -> return null
    }
    // the link starts at the "ws://" part of the prefix
    val startIndexInLine = prefix.length - "ws://".length
    val startIndex = entireLength - line.length + startIndexInLine
    // trim drops any trailing line break or spaces, so the link ends after the URL itself; in the
    // example, 23 chars give the range 122..145.
    val url = line.substring(startIndexInLine).trim()
    return Result(startIndex, startIndex + url.length, HyperlinkInfo { attachDebuggerToWs(url) })
  }

  private fun attachDebuggerToWs(url: String) {
    val uri = URI(url)
    val starter: XDebugProcessStarter = object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        // Browser-level endpoints go through the page-matching connection, and any other URL gets
        // a direct WebSocket connection.
        val connection = if (url.contains("/devtools/browser/")) WipCheckWsUrlConnection(
          url) else WipWebSocketConnection(url, true)
        val debugProcess = NodeChromeDebugProcess(session, RemoteDebuggingFileFinder(parent = LocalFileSystemFileFinder()), connection)
        // A port of -1 means the URI gave none, so 80 is used; the connection is opened only after
        // the debug process has been built around it.
        connection.open(InetSocketAddress(uri.host, if (uri.port == -1) 80 else uri.port))
        return debugProcess
      }
    }

    XDebuggerManager.getInstance(project)
      .newSessionBuilder(starter).sessionName("ws://" + uri.authority + "/...").icon(JavaScriptDebuggerIcons.JavaScript_remote_debug_configuration).showTab(true).startSession()
      .session
  }

  // Attaches to the page whose WebSocket debugger URL equals wsUrl, otherwise falls back to the default handling
  private class WipCheckWsUrlConnection(private val wsUrl: String) : WipRemoteVmConnection() {
    override fun processPageConnections(context: ChannelHandlerContext,
                                        debugMessageQueue: MessagingLogger?,
                                        pageConnections: List<PageConnection>,
                                        result: AsyncPromise<WipVm>
    ): Boolean {
      for (p in pageConnections) {
        // Exact string equality; the first matching page is connected and the rest are ignored.
        if (wsUrl == p.webSocketDebuggerUrl) {
          connectDebugger(p, context, result, debugMessageQueue)
          return true
        }
      }

      // When no page matches, the base class handles the list.
      return super.processPageConnections(context, debugMessageQueue, pageConnections, result)
    }
  }
}

internal const val NODE_WS_DEBUG_URL_PREFIX = "Debugger listening on ws://"
internal const val ELECTRON_WS_DEBUG_URL_PREFIX = "DevTools listening on ws://"
