// Stand-in for the host platform: the registry of internal settings; defaults come from the registryKey entries of
// plugin.xml, values set by the launcher or a test win.
package com.intellij.openapi.util.registry

import host.PluginXml
import java.util.concurrent.ConcurrentHashMap

object Registry {
  private val values = ConcurrentHashMap<String, String>()

  fun stringValue(key: String): String =
    values[key] ?: PluginXml.extensionPoint("com.intellij.registryKey").firstOrNull { it.attributes["key"] == key }?.attributes?.get("defaultValue")
    ?: error("registry key $key is not registered")

  fun `is`(key: String): Boolean = stringValue(key).toBoolean()

  fun setValue(key: String, value: String) { values[key] = value }
}
