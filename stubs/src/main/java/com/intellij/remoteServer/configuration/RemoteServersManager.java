// Stand-in for the host platform: the remote servers the user set up (kept for the run; the launcher adds them by name).
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.remoteServer.ServerType;

import java.util.ArrayList;
import java.util.List;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.APP)
public final class RemoteServersManager {
  private final List<RemoteServer<?>> myServers = new ArrayList<>();

  public static RemoteServersManager getInstance() { return ApplicationManager.getApplication().getService(RemoteServersManager.class); }

  /** The servers of the type, in the order they were added. */
  @SuppressWarnings("unchecked")
  public synchronized <C> List<RemoteServer<C>> getServers(ServerType<C> type) {
    List<RemoteServer<C>> servers = new ArrayList<>();
    for (RemoteServer<?> server : myServers) {
      if (server.getType() == type) servers.add((RemoteServer<C>)server);
    }
    return servers;
  }

  public <C> RemoteServer<C> createServer(ServerType<C> type, String name) {
    return new RemoteServer<>(name, type, type.createDefaultConfiguration());
  }

  public synchronized void addServer(RemoteServer<?> server) { myServers.add(server); }

  public synchronized void removeServer(RemoteServer<?> server) { myServers.remove(server); }
}
