// Stand-in for the host platform: opens help topics (prints the topic).
package com.intellij.openapi.help;

public final class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();

  public static HelpManager getInstance() { return INSTANCE; }

  public void invokeHelp(String topic) { host.Host.INSTANCE.log("Help: " + topic); }
}
