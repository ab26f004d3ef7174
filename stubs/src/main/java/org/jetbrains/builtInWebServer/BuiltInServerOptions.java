// Stand-in for the host platform: the built-in server's settings (whether it serves requests that carry no token).
package org.jetbrains.builtInWebServer;

public final class BuiltInServerOptions {
  private static final BuiltInServerOptions INSTANCE = new BuiltInServerOptions();

  public boolean allowUnsignedRequests;

  public static BuiltInServerOptions getInstance() { return INSTANCE; }
}
