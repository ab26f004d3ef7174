// Stand-in for the host platform: a type of remote server (a cloud or a Docker engine), registered in plugin.xml.
package com.intellij.remoteServer;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ServerType<C> {
  public static final ExtensionPointName<ServerType<?>> EP_NAME = new ExtensionPointName<>("com.intellij.remoteServer.type");
  private final String myId;

  protected ServerType(String id) { myId = id; }

  public String getId() { return myId; }

  /** The settings of a server of this type made by name. */
  public abstract C createDefaultConfiguration();
}
