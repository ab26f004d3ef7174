// Stand-in for the host platform: the plug-ins settings page; asked to enable plug-ins, it enables them (printed).
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;
import host.Host;

import java.util.Set;

public final class PluginManagerConfigurable {
  public static void showPluginConfigurableAndEnable(Project project, Set<? extends IdeaPluginDescriptor> descriptors) {
    // Enables each plug-in at once; the platform opens the Plugins settings page for the user
    // instead.
    for (IdeaPluginDescriptor descriptor : descriptors) {
      PluginManagerCore.setPluginState(descriptor.getPluginId(), true);
      Host.INSTANCE.log("Plugins settings: enabled " + descriptor.getPluginId());
    }
  }
}
