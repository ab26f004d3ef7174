// Stand-in for the host platform: a client's session with the application.
package com.intellij.openapi.client;

public interface ClientAppSession {
  ClientId getClientId();
}
