// Stand-in for the host platform: a remote server the user set up, of one server type, with its settings.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

public final class RemoteServer<C> {
  private final String myName;
  private final ServerType<C> myType;
  private final C myConfiguration;

  RemoteServer(String name, ServerType<C> type, C configuration) {
    myName = name;
    myType = type;
    myConfiguration = configuration;
  }

  public String getName() { return myName; }

  public ServerType<C> getType() { return myType; }

  public C getConfiguration() { return myConfiguration; }
}
