package com.intellij.cwm.plugin.join

/**
 * Policies an administrator sets for the machine (here as system properties named by their keys); a key not set
 * allows the feature.
 */
object CwmFeatureRegistryUtil {
  /**
   * Only exactly "true" or "false" count. "FALSE", "no" or any other value falls back to allowing
   * the feature.
   */
  fun getOsRegistryValue(key: String): Boolean = System.getProperty("codeWithMe.os.$key")?.toBooleanStrictOrNull() ?: true
}
