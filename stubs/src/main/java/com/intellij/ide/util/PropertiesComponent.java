// Stand-in for the host platform: the application's stored settings by key (kept for the run).
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.APP)
public final class PropertiesComponent {
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() { return ApplicationManager.getApplication().getService(PropertiesComponent.class); }

  public String getValue(String name) { return myValues.get(name); }

  public boolean isTrueValue(String name) { return Boolean.parseBoolean(myValues.get(name)); }

  public void setValue(String name, String value) { myValues.put(name, value); }
}
