/*
 * Gives each project one Netty event loop group for the JavaScript debugger, with named threads
 * and NIO I/O, and shuts it down when the project service is disposed.
 */
@file:JvmName("EventLoopGroupProviderKt")

package com.intellij.javascript.debugger.chrome.wip

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import io.netty.channel.EventLoopGroup
import io.netty.channel.MultiThreadIoEventLoopGroup
import io.netty.channel.nio.NioIoHandler
import io.netty.util.concurrent.DefaultThreadFactory
import java.util.concurrent.TimeUnit

@Service(Service.Level.PROJECT)
class EventLoopGroupProvider : Disposable {
  val eventLoopGroup = createEventLoopGroup("EventLoopGroupProvider")

  override fun dispose() {
    Logger.getInstance(EventLoopGroupProvider::class.java).info("Shutting down JS Debugger event loop group")
    // Quiet period 1 ns and timeout 2 ns, so shutdown does not wait for idle time.
    eventLoopGroup.shutdownGracefully(1L, 2L, TimeUnit.NANOSECONDS)
  }
}

fun createEventLoopGroup(name: String): EventLoopGroup {
  return MultiThreadIoEventLoopGroup(DefaultThreadFactory(name), NioIoHandler.newFactory())
}
