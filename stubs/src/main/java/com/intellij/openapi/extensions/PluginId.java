// Stand-in for the host platform: a plug-in's id.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();
  private final String myIdString;

  private PluginId(String idString) { myIdString = idString; }

  public static PluginId getId(String idString) { return ourIds.computeIfAbsent(idString, PluginId::new); }

  @Override
  public String toString() { return myIdString; }
}
