// Stand-in for the host platform: the application's stored settings by key (kept for the run).
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.APP)
public final class PropertiesComponent {
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  /** The project's own properties. */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) { return project.getService(PropertiesComponent.class); }

  public void setValue(String name, boolean value) { myValues.put(name, String.valueOf(value)); }

  public static PropertiesComponent getInstance() { return ApplicationManager.getApplication().getService(PropertiesComponent.class); }

  public String getValue(String name) { return myValues.get(name); }

  public boolean isTrueValue(String name) { return Boolean.parseBoolean(myValues.get(name)); }

  /**
   * A null value throws here, since ConcurrentHashMap takes no nulls; the platform removes the key
   * instead.
   */
  public void setValue(String name, String value) { myValues.put(name, value); }

  public int getInt(String name, int defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  /** Stores the value; the default value is not stored (the key is removed). */
  public void setValue(String name, int value, int defaultValue) {
    if (value == defaultValue) myValues.remove(name); else myValues.put(name, String.valueOf(value));
  }

  public void unsetValue(String name) { myValues.remove(name); }
}
