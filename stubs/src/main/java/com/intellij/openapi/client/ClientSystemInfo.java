// Stand-in for the host platform: the operating system of the client the user works in (this machine).
package com.intellij.openapi.client;

public final class ClientSystemInfo {
  public static boolean isMac() { return System.getProperty("os.name", "").toLowerCase().startsWith("mac"); }
}
