@file:JvmName("EventLoopGroupProviderKt")

package com.intellij.javascript.debugger.chrome.wip

import io.netty.channel.EventLoopGroup
import io.netty.channel.MultiThreadIoEventLoopGroup
import io.netty.channel.nio.NioIoHandler
import io.netty.util.concurrent.DefaultThreadFactory

/**
 * Threads are named after the name given, and I/O is handled by NIO.
 */
fun createEventLoopGroup(name: String): EventLoopGroup {
  return MultiThreadIoEventLoopGroup(DefaultThreadFactory(name), NioIoHandler.newFactory())
}
