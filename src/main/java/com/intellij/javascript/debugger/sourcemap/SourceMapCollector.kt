/*
 * Scans directories on disk for source map files and registers each decoded map in a
 * PreloadedSourceMapList. collect starts a scan at each mapped directory. resolveSourcemaps walks
 * the tree, decodes .map files as it finds them and queues .js files. processScript then checks
 * each queued script for an inline data-URI map.
 */
package com.intellij.javascript.debugger.sourcemap

import com.google.common.collect.BiMap
import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.basicAttributesIfExists
import com.intellij.util.io.makeFilter
import com.intellij.util.io.URLUtil
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapFromFile
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths

internal class SourceMapCollector(
  private val list: PreloadedSourceMapList,
  private val trimFileScheme: Boolean,
) {
  fun collect(mappings: BiMap<String, VirtualFile>) {
    for (virtualFile in mappings.values) {
      val ioDir = Paths.get(virtualFile.path)
      // Skips entries that are not existing directories, and also filesystem roots.
      if (!Files.isDirectory(ioDir) || (ioDir.isAbsolute && ioDir.parent == null)) {
        continue
      }

      // The inverse BiMap gives back the URL string this directory is mapped from, and a string
      // that cannot be parsed skips the directory.
      val url = Urls.parseFromIdea(mappings.inverse()[virtualFile]!!)
      if (url != null) {
        resolveSourcemaps(ioDir, url)
      }
    }
  }

  /**
   * baseUrl is the URL of dir, and child names are resolved against it. When root is given, each
   * registered script gets its path relative to root. level counts the depth of recursion.
   */
  fun resolveSourcemaps(dir: Path, baseUrl: Url, root: String? = null, checkJs: Boolean = true, checkMap: Boolean = true, level: Int = 0) {
    if (dir.isAbsolute && dir.parent == null) {
      LOG.warn("Source maps are searched in FS root: $dir")
      return
    }

    val children = SmartList<Path>()
    try {
      Files.newDirectoryStream(dir, makeFilter {
        if (Files.isHidden(it)) {
          return@makeFilter false
        }

        // directories other than node_modules are descended into, regular files are filtered by extension
        val attributes = it.basicAttributesIfExists() ?: return@makeFilter false
        if (!attributes.isDirectory || it.fileName.toString() == "node_modules") {
          // node_modules is a directory, so isRegularFile is false and it is dropped here.
          attributes.isRegularFile && (checkJs && it.fileName.toString().endsWith(".js") || checkMap && it.fileName.toString().endsWith(".map"))
        }
        else {
          true
        }
      }).use {
        val iterator = it.iterator()
        if (!iterator.hasNext()) {
          return
        }

        val dirPath = dir.toAbsolutePath().toString()
        val dirRelativePathWithSeparator = if (root == null) null else FileUtilRt.getRelativePath(root, dirPath, File.separatorChar) + File.separatorChar

        val baseLocalFsUrl = Urls.newLocalFileUrl(dirPath)
        for (file in iterator) {
          if (Files.isDirectory(file)) {
            // Subdirectories are entered only from levels 0 through 4, so the scan reaches at most
            // five levels below the first directory.
            if (level > 4) {
              LOG.warn("Sourcemaps are not collected in $file: deep > 4")
              continue
            }
            else {
              val url = baseUrl.resolve(file.fileName.toString())
              resolveSourcemaps(file, url, root, checkJs, checkMap, level + 1)
              continue
            }
          }

          val fileName = file.fileName.toString()
          // With checkJs on, every file that is not a .map is queued as a script. With checkJs
          // off, the filter has already let through only .map files.
          if (checkJs && !fileName.endsWith(".map")) {
            children.add(file)
            continue
          }

          LOG.runAndLogException {
            val map = decodeSourceMapFromFile(file, trimFileScheme, baseLocalFsUrl, false)
            if (map != null) {
              // Without an outFile, the script name is the map name minus its four-character
              // ".map" suffix, so app.js.map gives app.js.
              val scriptFileName = map.outFile ?: fileName.substring(0, fileName.length - 4)
              val scriptUrl = baseUrl.resolve(scriptFileName)

              val relativePath = dirRelativePathWithSeparator?.let { it + scriptFileName }
              val url = baseUrl.resolve(fileName)
              list.add(url, map, scriptUrl, relativePath, file)
            }
          }
        }
      }
    }
    catch (ignored: NoSuchFileException) {
    }

    // Scripts are read after the directory stream is closed, and each one runs in its own
    // log-and-continue block.
    for (file in children) {
      LOG.runAndLogException {
        processScript(baseUrl, file)
      }
    }
  }

  private fun processScript(baseUrl: Url, file: Path) {
    val sourceMapUrl = getSourceMapUrl(file)
    // Only inline data-URI maps are handled here, so a script that points to an external map adds
    // nothing.
    if (sourceMapUrl != null && URLUtil.isDataUri(sourceMapUrl)) {
      val scriptUrl = baseUrl.resolve(file.fileName.toString())
      val sequence = loadFromDataUri(sourceMapUrl, scriptUrl) ?: return
      val map = decodeSourceMapSafely(sequence, trimFileScheme, baseUrl, false) ?: return
      // The script's own URL is passed as both the map URL and the script URL.
      list.add(scriptUrl, map, scriptUrl)
    }
  }
}
