// Stand-in for the host platform: answers an HTTP request with a file.
package org.jetbrains.io;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileResponses {
  public static void sendFile(HttpRequest request, Channel channel, Path file, HttpHeaders extraHeaders) {
    try {
      FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(Files.readAllBytes(file)));
      response.headers().set(HttpHeaderNames.CONTENT_TYPE, file.toString().endsWith(".js") ? "text/javascript" : "application/octet-stream");
      if (extraHeaders != null) response.headers().add(extraHeaders);
      channel.writeAndFlush(response);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
