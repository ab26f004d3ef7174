// Stand-in for the host platform: installs plug-ins from the marketplace, which can't be had here: the plug-in is marked
// installed and enabled (printed), then the callback runs.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import host.Host;

import java.util.Set;

public final class PluginsAdvertiser {
  public static void installAndEnable(Project project, Set<PluginId> pluginIds, Runnable onSuccess) {
    for (PluginId id : pluginIds) {
      PluginManagerCore.setPluginState(id, true);
      Host.INSTANCE.log("Marketplace: installed and enabled " + id);
    }
    onSuccess.run();
  }
}
