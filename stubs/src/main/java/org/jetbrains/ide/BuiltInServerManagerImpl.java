// Stand-in for the host platform: the built-in web server's authority check.
package org.jetbrains.ide;

import org.jetbrains.builtInWebServer.BuiltInWebServer;

public class BuiltInServerManagerImpl extends BuiltInServerManager {
  public static boolean isOnBuiltInWebServerByAuthority(String authority) {
    return BuiltInWebServer.isStarted() && authority.equals("localhost:" + BuiltInWebServer.port());
  }
}
