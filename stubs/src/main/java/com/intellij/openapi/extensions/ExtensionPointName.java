// Stand-in for the host platform: a named extension point whose extensions come from plugin.xml.
package com.intellij.openapi.extensions;

import host.PluginXml;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) { myName = name; }

  public static <T> ExtensionPointName<T> create(String name) { return new ExtensionPointName<>(name); }

  public String getName() { return myName; }

  public List<T> getExtensionList() { return PluginXml.INSTANCE.extensions(myName); }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    return getExtensionList().stream().filter(instanceOf::isInstance).map(instanceOf::cast).findFirst().orElse(null);
  }
}
