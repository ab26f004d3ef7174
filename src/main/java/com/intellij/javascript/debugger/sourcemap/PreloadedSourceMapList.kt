/*
 * Holds decoded source maps, filled by add and looked up by map URL, script URL or generated file
 * path. Every method is synchronized on the instance. URL keys pass through removeHash both when
 * stored and when looked up, so URLs that differ only in that part find the same map.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.containers.BidirectionalMap
import org.jetbrains.debugger.sourcemap.SourceMap
import java.nio.file.Path

class PreloadedSourceMapList {
  private val scriptUrlToSourceMap = HashMap<Url, SourceMap>()
  private val generatedFileToSourceMap = HashMap<Path, SourceMap>()

  /**
   * Keyed by the map's own URL, and containsMap searches its values.
   */
  private val sourceMapUrlToSourceMap = BidirectionalMap<Url, SourceMap>()

  /**
   * Filled only when add receives a relative path, and its keys are script URLs after removeHash.
   */
  val scriptUrlToRelativePath = HashMap<Url, String>()

  @Synchronized
  fun add(mapUrl: Url, map: SourceMap, scriptUrl: Url, relativePath: String? = null, generatedFile: Path? = null) {
    val mapUrlWithoutHash = mapUrl.removeHash()
    val scriptUrlWithoutHash = scriptUrl.removeHash()

    sourceMapUrlToSourceMap.put(mapUrlWithoutHash, map)
    scriptUrlToSourceMap.put(scriptUrlWithoutHash, map)
    if (relativePath != null) {
      scriptUrlToRelativePath.put(scriptUrlWithoutHash, relativePath)
    }
    if (generatedFile != null) {
      generatedFileToSourceMap.put(generatedFile, map)
    }
  }

  @Synchronized
  operator fun get(url: Url): SourceMap? = sourceMapUrlToSourceMap[url.removeHash()]

  @Synchronized
  fun getByScript(scriptUrl: Url): SourceMap? = scriptUrlToSourceMap[scriptUrl.removeHash()]

  @Synchronized
  fun getBySourceFile(file: VirtualFile): SourceMap? {
    // The virtual file is turned into an IO path so it can match the Path keys stored by add.
    return generatedFileToSourceMap[VfsUtilCore.virtualToIoFile(file).toPath()]
  }

  @Synchronized
  fun containsMap(map: SourceMap): Boolean = sourceMapUrlToSourceMap.containsValue(map)

  @Synchronized
  fun containsScript(scriptUrl: Url): Boolean = scriptUrlToSourceMap.containsKey(scriptUrl.removeHash())

  @Synchronized
  fun process(procedure: ((Map.Entry<Url, SourceMap>) -> Unit)) {
    for (element in scriptUrlToSourceMap.entries) {
      procedure(element)
    }
  }

  @Synchronized
  fun getAllMaps() = scriptUrlToSourceMap.values

  // strips the "hash" parameter and a query made only of hex digits
  private fun Url.removeHash(): Url {
    val resultUrl = removeParameter("hash")
    val parameters = resultUrl.parameters
    // For example, once hash is removed, "?0a1b2c3d" has length 9 and only hex digits, so the
    // query is trimmed, while "?v=1" is kept because it is too short.
    if (parameters == null || parameters.length <= 8 || parameters[0] != '?') {
      return resultUrl
    }

    val s = parameters.substring(1)
    return if (s.all { StringUtil.isHexDigit(it) }) resultUrl.trimParameters() else resultUrl
  }
}
