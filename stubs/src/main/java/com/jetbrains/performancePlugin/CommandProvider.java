// Stand-in for the performance-testing plug-in: a provider of script commands by name, registered at its extension point.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter;
import kotlin.jvm.functions.Function2;

import java.util.Map;

public interface CommandProvider {
  ExtensionPointName<CommandProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.performancePlugin.commandProvider");

  Map<String, Function2<String, Integer, PlaybackCommandCoroutineAdapter>> getCommands();
}
