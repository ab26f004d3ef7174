// Stand-in for the host platform: the IDE core's message bundle (messages are shown by key with their arguments).
package com.intellij.ide;

import java.util.Arrays;

public final class IdeCoreBundle {
  /**
   * Gives the key, not the bundle's text with the arguments filled in.
   */
  public static String message(String key, Object... params) { return params.length == 0 ? key : key + " " + Arrays.toString(params); }
}
