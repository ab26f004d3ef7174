// Stand-in for the host platform: the built-in web server, a JDK HTTP server on a free loopback port that serves each
// open project's folder at http://localhost:<port>/<project folder name>/<path>; a *.js file is first offered to the
// registered file handlers (webServerFileHandler), which answer on a netty channel that is relayed to the client.
package org.jetbrains.builtInWebServer;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BuiltInWebServer {
  private static final Map<String, Path> ROOTS = new ConcurrentHashMap<>();
  private static HttpServer ourServer;

  public static synchronized int port() {
    if (ourServer == null) {
      try {
        // The platform's server listens on a fixed default port (63342 and the ports after it),
        // but this stub takes whatever free port the system gives.
        ourServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      ourServer.createContext("/", exchange -> {
        Path file = resolve(exchange.getRequestURI().getPath());
        try (exchange) {
          if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
          }
          // The platform's server offers every file to its file handlers, but this stub offers
          // only .js files and serves all other files straight from disk.
          if (file.toString().endsWith(".js") && offerToHandlers(exchange, file)) return;
          byte[] content = Files.readAllBytes(file);
          String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
          exchange.getResponseHeaders().set("Content-Type", type != null ? type : file.toString().endsWith(".js") ? "text/javascript" : "application/octet-stream");
          exchange.sendResponseHeaders(200, content.length);
          try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
          }
        }
      });
      ourServer.setExecutor(null);
      ourServer.start();
    }
    return ourServer.getAddress().getPort();
  }

  /** Asks the registered file handlers to answer the request of a project's file; true when one did. */
  private static boolean offerToHandlers(com.sun.net.httpserver.HttpExchange exchange, Path file) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String projectName = path.replaceFirst("^/", "").split("/", 2)[0];
    com.intellij.openapi.project.Project project = java.util.Arrays.stream(com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects())
      .filter(p -> Path.of(p.getBasePath()).toAbsolutePath().normalize().equals(ROOTS.get(projectName))).findFirst().orElse(null);
    if (project == null) return false;
    for (WebServerFileHandler handler : host.PluginXml.INSTANCE.<WebServerFileHandler>extensions("com.intellij.webServerFileHandler")) {
      io.netty.handler.codec.http.FullHttpRequest request = new io.netty.handler.codec.http.DefaultFullHttpRequest(
        io.netty.handler.codec.http.HttpVersion.HTTP_1_1, io.netty.handler.codec.http.HttpMethod.GET, exchange.getRequestURI().toString());
      exchange.getRequestHeaders().forEach((name, values) -> request.headers().add(name, values));
      java.util.concurrent.CompletableFuture<Object> answer = new java.util.concurrent.CompletableFuture<>();
      // In the platform, handlers write straight to the client's netty channel. Here they get an
      // embedded channel, and only the first message written is relayed. That message must be a
      // full HTTP response, or the reply is a 500.
      io.netty.channel.embedded.EmbeddedChannel channel = new io.netty.channel.embedded.EmbeddedChannel(new io.netty.channel.ChannelOutboundHandlerAdapter() {
        @Override
        public void write(io.netty.channel.ChannelHandlerContext context, Object message, io.netty.channel.ChannelPromise promise) {
          answer.complete(message);
          promise.setSuccess();
        }
      });
      if (!handler.process(new PathInfo(file), path.substring(1 + projectName.length()), project, request, channel, projectName,
                           new io.netty.handler.codec.http.DefaultHttpHeaders())) {
        continue;
      }
      io.netty.handler.codec.http.FullHttpResponse response;
      try {
        response = (io.netty.handler.codec.http.FullHttpResponse)answer.get(30, java.util.concurrent.TimeUnit.SECONDS);
      }
      catch (Exception e) {
        exchange.sendResponseHeaders(500, -1);
        return true;
      }
      byte[] content = new byte[response.content().readableBytes()];
      response.content().readBytes(content);
      response.headers().forEach(header -> exchange.getResponseHeaders().add(header.getKey(), header.getValue()));
      exchange.sendResponseHeaders(response.status().code(), content.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(content);
      }
      return true;
    }
    return false;
  }

  public static synchronized boolean isStarted() { return ourServer != null; }

  /** Serves the folder at /<its name>/. */
  public static void serve(Path root) { ROOTS.put(root.getFileName().toString(), root.toAbsolutePath().normalize()); }

  /** The file a URL path (/<project>/<path>) names; null for none. */
  public static Path resolve(String urlPath) {
    String[] parts = urlPath.replaceFirst("^/", "").split("/", 2);
    Path root = ROOTS.get(parts[0]);
    if (root == null) return null;
    Path file = root.resolve(parts.length > 1 ? parts[1] : "").normalize();
    return file.startsWith(root) ? file : null;
  }
}
