// Stand-in for the host platform: the status of a connection to a debugged VM.
package com.intellij.util.io.socketConnection;

public enum ConnectionStatus {
  NOT_CONNECTED("Not connected"), WAITING_FOR_CONNECTION("Waiting for connection"), CONNECTED("Connected"), DISCONNECTED("Disconnected"),
  DETACHED("Detached"), CONNECTION_FAILED("Connection failed");

  private final String myStatusText;

  ConnectionStatus(String statusText) { myStatusText = statusText; }

  public String getStatusText() { return myStatusText; }
}
