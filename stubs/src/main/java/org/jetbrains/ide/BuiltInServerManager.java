// Stand-in for the host platform: the built-in web server (see BuiltInWebServer: a JDK HTTP server on a free loopback
// port that serves project folders) and a netty client bootstrap.
package org.jetbrains.ide;

import com.intellij.util.Url;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManagerImpl();

  public static BuiltInServerManager getInstance() { return INSTANCE; }

  /** The port of the server that runs the registered request handlers. */
  public int getPort() { return HttpRequestHandlerServer.INSTANCE.getPort(); }

  public Bootstrap createClientBootstrap() {
    return new Bootstrap().group(new NioEventLoopGroup(1)).channel(NioSocketChannel.class);
  }

  public boolean isOnBuiltInWebServer(Url url) {
    return url != null && url.getAuthority() != null && BuiltInServerManagerImpl.isOnBuiltInWebServerByAuthority(url.getAuthority());
  }
}
