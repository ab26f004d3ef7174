// Stand-in for the host platform: the built-in web server, a JDK HTTP server on a free loopback port that serves each
// open project's folder at http://localhost:<port>/<project folder name>/<path>.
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
