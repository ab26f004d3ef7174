// Stand-in for the host platform: the built-in web server's request tokens (an application service).
package org.jetbrains.builtInWebServer;

import java.util.UUID;

public final class BuiltInWebServerAuth {
  private final String myToken = UUID.randomUUID().toString();

  public String acquireToken() { return myToken; }
}
