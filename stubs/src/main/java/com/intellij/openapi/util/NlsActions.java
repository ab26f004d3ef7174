// Stand-in for the host platform: annotations marking action texts as shown to users.
package com.intellij.openapi.util;

public final class NlsActions {
  public @interface ActionText {}
}
