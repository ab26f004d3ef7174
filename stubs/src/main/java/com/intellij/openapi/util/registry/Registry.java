// Stand-in for the host platform: the registry of internal switches; a key's value is the system property of the
// same name, else the default.
package com.intellij.openapi.util.registry;

public final class Registry {
  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
