// Stand-in for the host platform: the command that opens a browser. The host's part here: the browser runs headless
// (as root, without a sandbox, and without its own network traffic, which this machine's closed network refuses).
package com.intellij.ide;

import java.util.ArrayList;
import java.util.List;

public final class BrowserUtil {
  private static final List<String> HEADLESS = List.of("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
    "--disable-background-networking", "--disable-component-update", "--disable-sync");

  public static List<String> getOpenBrowserCommand(String browserPath, String url, List<String> parameters, boolean newWindowIfPossible) {
    List<String> command = new ArrayList<>();
    command.add(browserPath);
    command.addAll(HEADLESS);
    command.addAll(parameters);
    command.add(url);
    return command;
  }
}
