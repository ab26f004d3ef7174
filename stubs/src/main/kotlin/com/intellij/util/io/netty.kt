// Stand-in for the host platform: netty and file helpers (connecting with retries, making directories).
package com.intellij.util.io

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

/** The request's Host header. */
fun io.netty.handler.codec.http.HttpRequest.getHost(): String? = headers().get(io.netty.handler.codec.http.HttpHeaderNames.HOST)

/** The scheme the channel's requests came with (the built-in server here speaks plain HTTP). */
fun Channel.getUriScheme(): String = "http"

fun Path.readChars(): CharSequence = Files.readString(this)

class ConnectToChannelResult(val channel: Channel?, val throwable: Throwable?)

/** Connects, trying up to [maxAttemptCount] times with a short pause; the result has no channel when all fail. */
fun Bootstrap.connectRetrying(remoteAddress: InetSocketAddress, maxAttemptCount: Int): ConnectToChannelResult {
  var error: Throwable? = null
  repeat(maxAttemptCount) { attempt ->
    val future = connect(remoteAddress).awaitUninterruptibly()
    if (future.isSuccess) return ConnectToChannelResult(future.channel(), null)
    error = future.cause()
    if (attempt < maxAttemptCount - 1) Thread.sleep(300)
  }
  return ConnectToChannelResult(null, error)
}

fun Path.createDirectories(): Path = Files.createDirectories(this)
