// Stand-in for the host platform: a connection's status with its message.
package com.intellij.util.io.socketConnection;

public final class ConnectionState {
  private final ConnectionStatus myStatus;
  private final String myMessage;

  public ConnectionState(ConnectionStatus status, String message) {
    myStatus = status;
    myMessage = message;
  }

  public ConnectionState(ConnectionStatus status) { this(status, null); }

  public ConnectionStatus getStatus() { return myStatus; }

  public String getMessage() { return myMessage == null ? myStatus.name() : myMessage; }
}
