// Stand-in for the host platform: the id of a client (the local one or a remote one) of the IDE.
package com.intellij.openapi.client;

public record ClientId(String value) {
  public String getValue() { return value; }
}
