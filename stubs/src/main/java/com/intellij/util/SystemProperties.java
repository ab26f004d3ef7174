// Stand-in for the host platform: reads system properties.
package com.intellij.util;

public final class SystemProperties {
  public static int getIntProperty(String key, int defaultValue) {
    try {
      return Integer.parseInt(System.getProperty(key, String.valueOf(defaultValue)));
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean getBooleanProperty(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
