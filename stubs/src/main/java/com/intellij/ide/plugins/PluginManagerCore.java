// Stand-in for the host platform: the plug-ins installed beside these parts. None is, until the launcher or a test says
// so (setPluginState) or the user installs one.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginManagerCore {
  private static final Map<PluginId, Boolean> ourInstalled = new ConcurrentHashMap<>();

  /**
   * Fixed false here; the platform reports whether the IDE runs from sources.
   */
  public static boolean isRunningFromSources() { return false; }

  /** Null where the plug-in is not installed. */
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    Boolean enabled = ourInstalled.get(id);
    if (enabled == null) return null;
    return new IdeaPluginDescriptor() {
      @Override
      public PluginId getPluginId() { return id; }

      @Override
      public boolean isEnabled() { return enabled; }
    };
  }

  /** Installs the plug-in enabled or disabled, or removes it (null). */
  public static void setPluginState(PluginId id, Boolean enabled) {
    if (enabled == null) ourInstalled.remove(id);
    else ourInstalled.put(id, enabled);
  }
}
