package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LOG
import com.intellij.util.Url
import com.intellij.util.Urls
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.SourceResolver

/**
 * The source map of a script found beside the script's local file (`<script>.map`), else by its own
 * `sourceMappingURL` comment.
 */
fun findSourceMapLocally(script: Script, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  // Only scripts that have a local file can be read here.
  if (!script.url.isInLocalFileSystem) return null
  val file = Path.of(script.url.path)
  // The map beside the script takes precedence over its sourceMappingURL comment. Example:
  // /app/main.js looks for /app/main.js.map.
  val beside = Path.of(script.url.path + ".map")
  if (Files.isRegularFile(beside)) {
    return debugProcess.decodeSourceMap(Files.readString(beside), Urls.newLocalFileUrl(beside.toString()), true)
  }
  // The comment is read only when the script exists as a file. With no comment there is no map.
  val sourceMapUrl = (if (Files.isRegularFile(file)) getSourceMapUrl(file) else null) ?: return null
  return loadSourceMap(script.url, sourceMapUrl, debugProcess)
}

/** The map a script's (or style sheet's) `sourceMappingURL` names: inline (a data: URI) or a local file relative to [url]. */
fun loadSourceMap(url: Url, sourceMapUrl: String, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  // Inline maps take the script's URL, since they have none of their own.
  if (sourceMapUrl.startsWith("data:")) {
    val data = loadFromDataUri(sourceMapUrl, url) ?: return null
    return debugProcess.decodeSourceMap(data, url, true)
  }
  val mapUrl = SourceResolver.canonicalize(sourceMapUrl, url, true, true)
  // Maps outside the local file system are not fetched here.
  if (!mapUrl.isInLocalFileSystem) return null
  val path = Path.of(mapUrl.path)
  if (!Files.isRegularFile(path)) {
    LOG.debug("Source map $mapUrl of $url not found")
    return null
  }
  return debugProcess.decodeSourceMap(Files.readString(path), mapUrl, true)
}

/** The text of an inline map: `data:application/json;base64,...` (or not Base64-encoded). */
internal fun loadFromDataUri(dataUri: String, scriptUrl: Url): CharSequence? {
  // Everything before the first comma is the media type and its options. Example: for
  // data:application/json;base64,... that is data:application/json;base64.
  val comma = dataUri.indexOf(',')
  if (comma < 0) {
    LOG.warn("Malformed inline source map of $scriptUrl")
    return null
  }
  val data = dataUri.substring(comma + 1)
  // Malformed Base64 makes the decoder throw IllegalArgumentException. Without ;base64 the text is
  // URL-decoded as UTF-8, which also turns '+' into a space.
  return if (dataUri.substring(0, comma).endsWith(";base64")) String(Base64.getDecoder().decode(data), Charsets.UTF_8)
  else java.net.URLDecoder.decode(data, Charsets.UTF_8)
}

/** The URL of the last `//# sourceMappingURL=` comment of a script file. */
internal fun getSourceMapUrl(file: Path): String? {
  val prefix = "sourceMappingURL="
  var result: String? = null
  // useLines closes the reader, including when reading throws.
  Files.newBufferedReader(file).useLines { lines ->
    for (line in lines) {
      val trimmed = line.trim()
      // Both //# and //@ count, substring(3) drops either marker, and whitespace may follow it.
      // Example: "//# sourceMappingURL= app.js.map" gives app.js.map.
      if ((trimmed.startsWith("//#") || trimmed.startsWith("//@")) && trimmed.substring(3).trimStart().startsWith(prefix)) {
        // A later comment replaces an earlier one, so the last comment wins. An empty URL sets
        // null and clears any earlier result.
        result = trimmed.substring(3).trimStart().substring(prefix.length).trim().ifEmpty { null }
      }
    }
  }
  return result
}

/** The URL path of a request to the built-in server: the project's name (when the host has none of its own), then the file's path. */
internal fun getRequestPath(canonicalPath: CharSequence, projectNameIfNotCustomHost: String?): String =
  if (projectNameIfNotCustomHost == null) canonicalPath.toString() else "/$projectNameIfNotCustomHost$canonicalPath"

/** A `sourceMappingURL` as a URL: absolute as it is, relative against the script's URL. */
internal fun canonicalizeUrl(url: String, referrer: Url): Url =
  if (url.contains("://") || url.startsWith("data:")) Urls.parseEncoded(url) else SourceResolver.canonicalize(url, referrer, true, false)
