/*
 * Maps a line, and optionally a column, in an original source file to locations in generated
 * scripts by means of source maps. Every public getRawLocations overload funnels into the private
 * one. It gathers candidate URLs for the file, swaps them for matching webpack-style source URLs
 * from the maps when needed, and reads mapping entries from one explicit map, from preloaded maps
 * only, or from preloaded maps plus the maps of scripts known to the VM.
 * GeneratedLocationsCollector gathers those entries and turns them into the returned locations.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.hasWebpackScheme
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.javascript.debugger.FileUrlMapper
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceFileResolver
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Takes the line from the position and leaves the column at -1.
 */
fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>, vm: Vm?, sourcePosition: XSourcePosition, map: SourceMap? = null, script: Script? = null, scriptUrl: Url? = null): List<Location> {
  val sourceFile = sourcePosition.file
  return getRawLocations(debugProcess, vm, sourceFile, sourcePosition.line, map, script, scriptUrl)
}

fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>, vm: Vm?, sourceFile: VirtualFile, sourceLine: Int,
                    map: SourceMap? = null, script: Script? = null, scriptUrl: Url? = null,
                    sourceColumn: Int = -1): List<Location> {
  return getRawLocations(debugProcess, debugProcess.session.project, vm, debugProcess.preloadedSourceMaps, sourceFile, sourceLine, map, script, scriptUrl, sourceColumn)
}

fun getRawLocations(project: Project, preloadedSourceMaps: PreloadedSourceMapList, sourceFile: VirtualFile, sourceLine: Int,
                    map: SourceMap? = null, scriptUrl: Url? = null,
                    sourceColumn: Int = -1): List<Location> {
  // With no debug process there is no VM, script or URL finder, so entries can come only from the
  // given map or the preloaded maps.
  return getRawLocations(null, project, null, preloadedSourceMaps, sourceFile, sourceLine, map, null, scriptUrl, sourceColumn)
}

private fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>?, project: Project, vm: Vm?, preloadedSourceMaps: PreloadedSourceMapList,
                            sourceFile: VirtualFile, sourceLine: Int,
                            map: SourceMap? = null, script: Script? = null, scriptUrl: Url? = null,
                            sourceColumn: Int = -1): List<Location> {
  // Falls back to a single URL built from the file itself when there is no debug process or the
  // finder gives no URLs.
  val candidates = debugProcess?.finder?.getRemoteUrls(sourceFile)
                   ?: listOf(Urls.newFromVirtualFile(sourceFile))
  val result = GeneratedLocationsCollector(sourceColumn)

  // The URLs compared for webpack matching come from the explicit map if one is given, otherwise
  // from every preloaded map.
  val sourceUrls = replaceWebpackUrls(candidates, map?.sources?.toList() ?: preloadedSourceMaps.getAllMaps().flatMap { it.sources.toList() }, sourceFile, project)

  if (map != null && (script != null || scriptUrl != null)) {
    val avoidResolve = debugProcess != null && debugProcess.isFilesOnlyInLocalFileSystem
    for (sourceUrl in sourceUrls) {
      val entries = map.getSourceMappingsInLine(sourceUrl, sourceLine, sourceFile, createResolver(project, sourceFile), avoidResolve)
      // scriptUrl cannot be null here, since the enclosing condition needs script or scriptUrl to
      // be non-null.
      result.add(if (script == null) ScriptMappingEntriesInLine(entries, scriptUrl!!) else ScriptMappingEntriesInLine(entries, script))
    }
  }
  else if (debugProcess == null) {
    // Passes avoidResolve as true in this branch.
    result.addAll(getPreloadedMappingsInLine(preloadedSourceMaps, project, sourceUrls, sourceFile, sourceLine, true))
  }
  else {
    result.addAll(getMappingsInLine(debugProcess, vm, sourceUrls, sourceFile, sourceLine))
  }
  return result.getLocations(vm)
}

// if source url contains webpack prefix in scheme (webpack://) and requested source url doesn't, try to find webpack normalized source url
fun replaceWebpackUrls(sourceUrls: List<Url>, mapUrls: List<Url>, sourceFile: VirtualFile, project: Project): List<Url> {
  // No rewrite when a requested URL already has the webpack scheme, or when no map URL has it.
  if (sourceUrls.any { hasWebpackScheme(it) } || !mapUrls.any { hasWebpackScheme(it) }) {
    return sourceUrls
  }
  val contentRoot = runReadAction {
    // A disposed project yields a null root, so the URLs come back unchanged.
    if (project.isDisposed) {
      null
    } else {
      ProjectFileIndex.getInstance(project).getContentRootForFile(sourceFile, false)
    }
  }
  if (contentRoot == null) {
    return sourceUrls
  }
  val relativeLocation = VfsUtil.getRelativeLocation(sourceFile, contentRoot)
  if (relativeLocation == null) {
    return sourceUrls
  }

  // Keeps paths that end with the file's root-relative path and have no parameters and no letters
  // or digits before it. For "src/app.js", a path "./src/app.js" matches, while "/lib/src/app.js"
  // does not.
  val webpackUrls = mapUrls.filter { sourceUrl ->
    val index = sourceUrl.path.indexOf(relativeLocation)
    index >= 0
           && index + relativeLocation.length == sourceUrl.path.length
           && sourceUrl.parameters == null
           && !sourceUrl.path.substring(0, index).any { it.isLetterOrDigit() }
  }
  // If nothing matches, the original URLs are kept.
  return if (webpackUrls.isNotEmpty()) webpackUrls else sourceUrls
}

fun getMappingsInLine(debugProcess: JavaScriptDebugProcess<*>, vm: Vm?, sourceUrls: List<Url>,
                      sourceFile: VirtualFile, sourceLine: Int): Iterable<ScriptMappingEntriesInLine> {
  val likeScripts = ArrayList<ScriptMappingEntriesInLine>()

  val preloadedSourceMaps = debugProcess.preloadedSourceMaps
  val avoidResolve = debugProcess.isFilesOnlyInLocalFileSystem
  val project = debugProcess.session.project
  // Preloaded maps are read first, and the scripts below skip those same maps.
  likeScripts.addAll(getPreloadedMappingsInLine(preloadedSourceMaps, project, sourceUrls, sourceFile, sourceLine, avoidResolve))

  // One lazy resolver is shared by every script and URL in this call.
  val resolver = createResolver(project, sourceFile)
  (vm ?: debugProcess.activeOrMainVm)?.scriptManager?.forEachScript(filter = { script ->
    val sourceMap = script.sourceMap
    if (sourceMap != null && !preloadedSourceMaps.containsMap(sourceMap)) {
      // Only scripts whose map is not preloaded get here, so no map's entries are gathered twice.
      // An entry is added for each URL whatever the map returns.
      for (sourceUrl in sourceUrls) {
        val mappings = sourceMap.getSourceMappingsInLine(sourceUrl, sourceLine, sourceFile, resolver, avoidResolve)
        likeScripts.add(ScriptMappingEntriesInLine(mappings, script))
      }
    }
    true
  })
  return likeScripts
}

fun getPreloadedMappingsInLine(preloadedSourceMaps: PreloadedSourceMapList, project: Project, sourceUrls: List<Url>,
                               sourceFile: VirtualFile, sourceLine: Int, avoidResolve: Boolean): Iterable<ScriptMappingEntriesInLine> {
  val likeScripts = ArrayList<ScriptMappingEntriesInLine>()

  val resolver = createResolver(project, sourceFile)
  preloadedSourceMaps.process { (scriptUrl, sourceMap) ->
    for (sourceUrl in sourceUrls) {
      // A negative index means the map does not list this source, so unlike the script path above
      // nothing is added.
      val sourceIndex = sourceMap.findSourceIndex(sourceUrl, sourceFile, resolver, avoidResolve)
      if (sourceIndex >= 0) {
        likeScripts.add(ScriptMappingEntriesInLine(sourceMap.getSourceMappingsInLine(sourceIndex, sourceLine), scriptUrl))
      }
    }
  }
  return likeScripts
}

fun createResolver(project: Project, sourceFile: VirtualFile): Lazy<SourceFileResolver?> {
  // The first FileUrlMapper extension that returns a non-null resolver wins; the result is null if
  // none does. Because the value is lazy, extensions are queried only when a map needs to resolve,
  // and mode NONE means it must not be shared across threads.
  return lazy(LazyThreadSafetyMode.NONE) {
    FileUrlMapper.EP_NAME.extensions.asSequence().map { it.createSourceResolver(sourceFile, project) }.firstOrNull { it != null }
  }
}

fun findMapping(sourceMap: SourceMap, line: Int, column: Int): MappingEntry? {
  val adjustedColumn = if (column == -1) 0 else column
  return sourceMap.generatedMappings.get(line, adjustedColumn) ?: sourceMap.generatedMappings.get(line - 1, adjustedColumn)
}
