// Stand-in for the host platform: the status of a connection to a debugged VM.
package com.intellij.util.io.socketConnection;

public enum ConnectionStatus { NOT_CONNECTED, WAITING_FOR_CONNECTION, CONNECTED, DISCONNECTED, DETACHED, CONNECTION_FAILED }
