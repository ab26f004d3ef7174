@file:JvmName("NwjsProcessStateKt")

package com.jetbrains.nwjs

import com.google.gson.stream.JsonReader
import com.intellij.execution.ExecutionException
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.URLUtil
import org.jetbrains.debugger.sourcemap.SourceResolver

import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.regex.Pattern

internal val LOG = Logger.getInstance(NwjsProcessState::class.java)
// Chromium log lines of console messages, filtered out of stderr
internal val SKIPPED_CONSOLE_MESSAGE_PATTERN = Pattern.compile("^\\[\\d+:\\d+/\\d+:[A-Z]+:CONSOLE")

const val PACKAGE_JSON = "package.json"

/**
 * Streams the top-level object and returns the first "main" string. It returns null if there is no
 * "main" key, and throws if "main" is not a string.
 */
private fun getMainUrl(packageJsonPath: Path): String? {
  InputStreamReader(Files.newInputStream(packageJsonPath), Charsets.UTF_8).use {
    val reader = JsonReader(it)
    reader.beginObject()
    while (reader.hasNext()) {
      if (reader.nextName() == "main") {
        return reader.nextString()
      }
      else {
        reader.skipValue()
      }
    }
    return null
  }
}

/**
 * Throws instead of returning null when package.json is missing. A null result means only that
 * there is no "main" entry.
 */
internal fun getMainUrlFromManifest(parent: Path): String? {
  val packageJsonPath = parent.resolve(PACKAGE_JSON)
  if (Files.exists(packageJsonPath)) {
    return getMainUrl(packageJsonPath)
  }
  throw ExecutionException(JSDebuggerBundle.message("nwjs.error.manifest.not.found"))
}

internal fun parseRawUrl(url: String?, parentPath: Path): Url {
  if (url == null) {
    throw ExecutionException(JSDebuggerBundle.message("nwjs.error.cannot.get.main.url"))
  }

  var absoluteUrl = url
  if (!URLUtil.containsScheme(url) && !SourceResolver.isAbsolute(url)) {
    absoluteUrl = "file://$parentPath/$url"
  }

  val parsedUrl = Urls.parseEncoded(absoluteUrl) ?: throw ExecutionException(JSDebuggerBundle.message("nwjs.error.cannot.parse.main.url", absoluteUrl))
  // Only local-file URLs are checked for an existing regular file; remote URLs are returned
  // without checking.
  if (parsedUrl.isInLocalFileSystem) {
    val mainFile = Paths.get(parsedUrl.path)
    if (!Files.isRegularFile(mainFile)) {
      throw ExecutionException(JSDebuggerBundle.message("nwjs.error.main.file.not.valid"))
    }
  }
  return parsedUrl
}
