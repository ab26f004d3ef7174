// Stand-in for the script-debugger library: how the source paths of source maps resolve to URLs (absolute ones as they
// are, relative ones against the map's folder).
package org.jetbrains.debugger.sourcemap

import com.intellij.util.Url
import com.intellij.util.Urls

/** Turns a map's raw source names into URLs: absolute ones as they are, relative ones against the map's folder. */
class SourceResolver(rawSources: List<String>, baseUrl: Url?, baseUrlIsFile: Boolean = true, trimFileScheme: Boolean = false) {
  val canonicalizedUrls: Array<Url> = rawSources.map { canonicalize(it, baseUrl, baseUrlIsFile, trimFileScheme) }.toTypedArray()

  companion object {
    @JvmStatic
    fun isAbsolute(path: String): Boolean = path.startsWith('/') || path.startsWith('~') || Regex("^[a-zA-Z]:[\\\\/].*").matches(path)

    fun canonicalize(raw: String, baseUrl: Url?, baseUrlIsFile: Boolean, trimFileScheme: Boolean): Url {
      if (raw.contains("://")) {
        val url = Urls.parseEncoded(raw)
        return if (trimFileScheme && url.isInLocalFileSystem) Urls.newLocalFileUrl(url.path) else url
      }
      if (baseUrl == null) return Urls.newUnparsable(raw)
      val basePath = baseUrl.path
      val dir = if (baseUrlIsFile) basePath.substring(0, basePath.lastIndexOf('/') + 1) else basePath.removeSuffix("/") + "/"
      val path = normalize(if (isAbsolute(raw)) raw.replace('\\', '/') else dir + raw)
      return if (baseUrl.isInLocalFileSystem || baseUrl.scheme == null) Urls.newLocalFileUrl(path)
      else Urls.parseEncoded(baseUrl.scheme + "://" + (baseUrl.authority ?: "") + path)
    }

    private fun normalize(path: String): String {
      val parts = ArrayList<String>()
      for (part in path.split('/')) {
        when (part) {
          "", "." -> {}
          ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
          else -> parts += part
        }
      }
      return parts.joinToString("/", prefix = if (path.startsWith('/')) "/" else "")
    }
  }
}

