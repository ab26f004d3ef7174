// Stand-in for the host platform: the built-in server's responses (status replies, file responses with their content type).
package org.jetbrains.io

import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion
import java.net.URLConnection

object Responses {
  @JvmStatic
  fun send(status: HttpResponseStatus, channel: Channel, request: HttpRequest?) {
    val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status)
    response.headers().set(HttpHeaderNames.CONTENT_LENGTH, 0)
    // The request is ignored, and the connection always closes after the reply. The platform's
    // Responses keeps the connection alive where the request asks for it.
    channel.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE)
  }

  @JvmStatic
  fun addKeepAliveIfNeeded(response: HttpResponse, request: HttpRequest) {
    HttpUtil.setKeepAlive(response, HttpUtil.isKeepAlive(request))
  }
}

object FileResponses {
  /** Answers the request with the file. */
  @JvmStatic
  fun sendFile(request: HttpRequest, channel: Channel, file: java.nio.file.Path, extraHeaders: HttpHeaders?) {
    val response = io.netty.handler.codec.http.DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                                                                       io.netty.buffer.Unpooled.wrappedBuffer(java.nio.file.Files.readAllBytes(file)))
    response.headers().set(io.netty.handler.codec.http.HttpHeaderNames.CONTENT_TYPE, if (file.toString().endsWith(".js")) "text/javascript" else "application/octet-stream")
    if (extraHeaders != null) response.headers().add(extraHeaders)
    channel.writeAndFlush(response)
  }

  /** The head of a file's response (its content type from the name), or null where the client's copy is current. */
  @JvmStatic
  fun prepareSend(request: HttpRequest, channel: Channel, lastModified: Long, filename: String, extraHeaders: HttpHeaders): HttpResponse? {
    // lastModified and the request's If-Modified-Since are ignored, so this stub never returns
    // null or answers 304. The platform's FileResponses does both.
    val response = DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK)
    val type = when (filename.substringAfterLast('.')) {
      "html" -> "text/html"
      "js" -> "text/javascript"
      "css" -> "text/css"
      else -> URLConnection.guessContentTypeFromName(filename) ?: "application/octet-stream"
    }
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, type).add(extraHeaders)
    HttpUtil.setTransferEncodingChunked(response, true)
    return response
  }
}
