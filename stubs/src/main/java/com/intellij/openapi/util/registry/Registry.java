// Stand-in for the host platform: the registry of internal switches; a key has the default its registryKey entry in
// plugin.xml gives (none: off) until the launcher or a test sets it.
package com.intellij.openapi.util.registry;

import host.PluginXml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, String> ourValues = new ConcurrentHashMap<>();

  private static String value(String key) {
    String value = ourValues.get(key);
    if (value != null) return value;
    for (PluginXml.Extension extension : PluginXml.INSTANCE.extensionPoint("com.intellij.registryKey")) {
      if (key.equals(extension.getAttributes().get("key"))) return extension.getAttributes().get("defaultValue");
    }
    return null;
  }

  public static boolean is(String key) { return Boolean.parseBoolean(value(key)); }

  public static boolean is(String key, boolean defaultValue) {
    String value = value(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static String stringValue(String key) {
    String value = value(key);
    return value == null ? "" : value;
  }

  public static void setValue(String key, boolean value) { ourValues.put(key, String.valueOf(value)); }

  /** Chooses a key's option (a key with options). */
  public static void setOption(String key, String option) { ourValues.put(key, option); }

  public static RegistryValue get(String key) { return new RegistryValue(value(key)); }

  /** A number key's value (its default from plugin.xml). */
  public static int intValue(String key) { return Integer.parseInt(value(key)); }

  public static final class RegistryValue {
    private final String mySelectedOption;

    RegistryValue(String selectedOption) { mySelectedOption = selectedOption; }

    public String getSelectedOption() { return mySelectedOption; }
  }
}
