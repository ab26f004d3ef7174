// Stand-in for the host platform: the registry of internal switches; a key is off until the launcher or a test sets it.
package com.intellij.openapi.util.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, Boolean> ourValues = new ConcurrentHashMap<>();

  public static boolean is(String key) { return ourValues.getOrDefault(key, false); }

  public static boolean is(String key, boolean defaultValue) { return ourValues.getOrDefault(key, defaultValue); }

  public static void setValue(String key, boolean value) { ourValues.put(key, value); }
}
