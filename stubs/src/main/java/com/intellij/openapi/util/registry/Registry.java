// Stand-in for the host platform: the registry of internal switches; a key is off until the launcher or a test sets it.
package com.intellij.openapi.util.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, Boolean> ourValues = new ConcurrentHashMap<>();

  public static boolean is(String key) { return ourValues.getOrDefault(key, false); }

  public static boolean is(String key, boolean defaultValue) { return ourValues.getOrDefault(key, defaultValue); }

  public static void setValue(String key, boolean value) { ourValues.put(key, value); }

  private static final Map<String, String> ourOptions = new ConcurrentHashMap<>();

  /** A key's chosen option (a key with options); none until the launcher or a test sets it. */
  public static void setOption(String key, String option) { ourOptions.put(key, option); }

  public static RegistryValue get(String key) { return new RegistryValue(ourOptions.get(key)); }

  /** A number key: its value, which defaults to 5000 (milliseconds) here. */
  public static int intValue(String key) { return Integer.parseInt(ourOptions.getOrDefault(key, "5000")); }

  public static final class RegistryValue {
    private final String mySelectedOption;

    RegistryValue(String selectedOption) { mySelectedOption = selectedOption; }

    public String getSelectedOption() { return mySelectedOption; }
  }
}
