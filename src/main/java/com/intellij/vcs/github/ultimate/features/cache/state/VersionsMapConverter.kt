/*
 * Converts a map from action names to version sets into XML text and back, for use as an XML
 * serialization converter. toString writes an actionsAndVersions root holding one entry per name,
 * each with a set of option elements that carry the versions. fromString reads the same shape back
 * into concurrent collections.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.util.JDOMUtil
import com.intellij.util.xmlb.Converter
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion
import org.jdom.Element
import org.jdom.JDOMException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

internal class VersionsMapConverter : Converter<Map<GitHubActionName, Set<GitHubActionVersion>>>() {
  private val versionsElementName = "actionsAndVersions"

  override fun fromString(value: String): Map<GitHubActionName, Set<GitHubActionVersion>> {
    try {
      val map = ConcurrentHashMap<GitHubActionName, Set<GitHubActionVersion>>()
      // The root's children are read whatever the root is named, and entries without a key
      // attribute are skipped.
      val xmlData = JDOMUtil.load(value).children
        .mapNotNull { elem ->
          val key = elem.getAttributeValue("key") ?: return@mapNotNull null
          val name = GitHubActionName(key)

          // Options without a value attribute are dropped rather than failing the load.
          val values = elem.getChild("set").getChildren("option")
            .mapNotNull { option ->
              option.getAttributeValue("value")?.let { GitHubActionVersion(it) }
            }

          name to ConcurrentSkipListSet(values)
        }


      // If two entries share a key, the later one replaces the earlier.
      for ((k, v) in xmlData) {
        map[k] = v
      }
      return map
    }
    catch (ex: Exception) {
      if (ex is IOException || ex is JDOMException) {
        // A broken cache is dropped and refilled later
        fileLogger().warnWithDebug(
          "Exception during `$versionsElementName` cache load: ${ex.message}, this cache will be reloaded from external network", ex)
        return ConcurrentHashMap<GitHubActionName, Set<GitHubActionVersion>>()
      }
      else {
        // Any other exception type propagates to the caller instead of yielding an empty map.
        throw ex
      }
    }
  }

  override fun toString(value: Map<GitHubActionName, Set<GitHubActionVersion>>): String {
    val xmlData = Element(versionsElementName)
    for ((name, versions) in value) {
      val key = name.value
      val versionSet = Element("set")
      // An empty version set still writes an entry with an empty set element.
      versions.forEach {
        versionSet.addContent(Element("option").setAttribute("value", it.value))
      }
      xmlData.addContent(Element("entry").apply {
        setAttribute("key", key)
        addContent(versionSet)
      })
    }
    return JDOMUtil.write(xmlData)
  }
}
