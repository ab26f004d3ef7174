package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.locationResolving.JSFileUrlMappings
import com.intellij.javascript.debugger.locationResolving.SearchAccuracy
import com.intellij.javascript.debugger.locationResolving.SearchResult
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileFinder
import com.intellij.util.io.AsarFileSystem
import org.jetbrains.debugger.Script

class JSCachingFileFinder(val delegate: DebuggableFileFinder) {
  @Volatile private var fileMappings = JSFileUrlMappings()

  private val asarFileFinder = AsarFileFinder()

  /**
   * An asar archive match wins before any URL mapping lookup; otherwise the mapping cache decides
   * whether this resolver runs.
   */
  fun findFile(url: Url, project: Project, findByName: Boolean = true, sourceContent: String? = null, script: Script? = null): VirtualFile? {
    asarFileFinder.findFileIfAsar(url, project)?.let { return it }
    return fileMappings.findFile(url, sourceContent, findByName, script) {
      var file = delegate.findFile(url, project)
      // match by URL first when the file is listed in the script's source map sources
      if (file != null && script?.sourceMap?.sources?.any(fun(it: Url): Boolean = Urls.equalsIgnoreParameters(it, file!!)) == true) {
        return@findFile SearchResult(file, SearchAccuracy.BY_URL)
      }

      // Content-based resolution is the only path that keeps BY_CONTENT accuracy; each later
      // fallback downgrades it.
      var accuracy = SearchAccuracy.BY_CONTENT
      if (file == null && sourceContent != null) {
        file = resolveFileBySourceUrl(project, url, sourceContent)
      }

      if (file == null) {
        file = delegate.guessFile(url, project)
        accuracy = SearchAccuracy.BY_URL
      }

      // Resolving by source URL without content is tried only when no content was given, since the
      // content-based attempt already ran otherwise.
      if (file == null && sourceContent == null) {
        file = resolveFileBySourceUrl(project, url, null)
        accuracy = SearchAccuracy.BY_URL
      }

      if (file == null && delegate.searchesByName() && findByName) {
        file = findByName(url, project)
        accuracy = SearchAccuracy.BY_NAME
      }

      // A candidate is dropped when it disagrees with the script's line and length or with the
      // given source content, yielding a null file at the last accuracy reached.
      if (file != null && (script != null && !isFileMatchingScript(file, script) || sourceContent != null && !isFileMatchingContent(file, sourceContent, project, url))) {
        file = null
      }
      return@findFile SearchResult(file, accuracy)
    }
  }
  
  fun getRemoteUrls(file: VirtualFile) = fileMappings.findUrls(file) { delegate.getRemoteUrls(file) }

  /**
   * Replaces the mappings as a whole; the field is volatile so concurrent lookups see either the
   * old or the new set.
   */
  fun setFileMappings(map: JSFileUrlMappings) {
    fileMappings = map
  }

  fun findNavigatable(url: Url, project: Project): Navigatable? {
    return delegate.findNavigatable(url, project) ?: JsFileUtil.createNavigatable(project, findFile(url, project)) as Navigatable?
  }

  internal fun getAsarFs(path: String, project: Project): AsarFileSystem? {
    return asarFileFinder.getAsarFs(path, project)
  }
}
