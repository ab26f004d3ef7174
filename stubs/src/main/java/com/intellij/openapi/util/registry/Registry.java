// Stand-in for the host platform: registry flags, read from system properties of the same name (unset: the default, else false).
package com.intellij.openapi.util.registry;

public final class Registry {
  public static boolean is(String key) { return Boolean.getBoolean(key); }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
