// Stand-in for the host platform: the client sessions; this process has one, the frontend's session with the backend.
package com.intellij.openapi.client;

import com.intellij.openapi.application.Application;

public final class ClientSessionsUtil {
  private static final ClientId FRONTEND = new ClientId("frontend");
  private static final ClientAppSession SESSION = () -> FRONTEND;

  public static ClientAppSession getCurrentSession(Application application) { return SESSION; }
}
