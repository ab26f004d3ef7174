/*
 * Resolves script URLs reported by a debugged VM to project files, and files back to remote URLs.
 * findFile first checks ASAR archives. It then passes a search routine to the current
 * JSFileUrlMappings. That routine tries the delegate, source-URL resolution, guessing and name
 * lookup in turn, and labels the hit with an accuracy. A candidate is discarded when its line
 * count or length does not fit the VM script, or its text does not match the given source content.
 * setFileMappings can replace the mappings at any time, and the field is volatile so other threads
 * see the new map.
 */
@file:JvmName("JSCachingFileFinderKt")

package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.locationResolving.JSFileUrlMappings
import com.intellij.javascript.debugger.locationResolving.SearchAccuracy
import com.intellij.javascript.debugger.locationResolving.SearchResult
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileFinder
import com.intellij.util.io.AsarFileSystem
import java.io.BufferedReader
import java.io.InputStreamReader
import org.jetbrains.debugger.Script
import org.jetbrains.wip.WipScript

class JSCachingFileFinder(val delegate: DebuggableFileFinder) {
  @Volatile private var fileMappings = JSFileUrlMappings()

  private val asarFileFinder = AsarFileFinder()

  fun findFile(url: Url, project: Project, findByName: Boolean = true, sourceContent: String? = null, script: Script? = null): VirtualFile? {
    // A hit inside an ASAR archive is returned at once, without the mappings or the script and
    // content checks.
    asarFileFinder.findFileIfAsar(url, project)?.let { return it }
    return fileMappings.findFile(url, sourceContent, findByName, script) {
      var file = delegate.findFile(url, project)
      // match by URL first when the file is listed in the script's source map sources
      if (file != null && script?.sourceMap?.sources?.any(fun(it: Url): Boolean = Urls.equalsIgnoreParameters(it, file!!)) == true) {
        return@findFile SearchResult(file, SearchAccuracy.BY_URL)
      }

      // BY_CONTENT covers a delegate hit missing from the source map, as well as a match found
      // through the source content.
      var accuracy = SearchAccuracy.BY_CONTENT
      if (file == null && sourceContent != null) {
        file = resolveFileBySourceUrl(project, url, sourceContent)
      }

      if (file == null) {
        file = delegate.guessFile(url, project)
        accuracy = SearchAccuracy.BY_URL
      }

      // A second source-URL lookup without content is tried only when the caller gave no content.
      if (file == null && sourceContent == null) {
        file = resolveFileBySourceUrl(project, url, null)
        accuracy = SearchAccuracy.BY_URL
      }

      // Name search runs only if the delegate supports it and the caller did not turn it off.
      if (file == null && delegate.searchesByName() && findByName) {
        file = findByName(url, project)
        accuracy = SearchAccuracy.BY_NAME
      }

      // Any candidate, including the delegate's first hit, is discarded if it fails a check whose
      // input was given. The accuracy is still returned with a null file.
      if (file != null && (script != null && !isFileMatchingScript(file, script) || sourceContent != null && !isFileMatchingContent(file, sourceContent, project, url))) {
        file = null
      }
      return@findFile SearchResult(file, accuracy)
    }
  }
  
  fun getRemoteUrls(file: VirtualFile) = fileMappings.findUrls(file) { delegate.getRemoteUrls(file) }

  fun setFileMappings(map: JSFileUrlMappings) {
    fileMappings = map
  }

  fun findNavigatable(url: Url, project: Project): Navigatable? {
    // The delegate's own navigatable wins; otherwise one is built from findFile with name search
    // enabled.
    return delegate.findNavigatable(url, project) ?: JsFileUtil.createNavigatable(project, findFile(url, project)) as Navigatable?
  }

  internal fun getAsarFs(path: String, project: Project): AsarFileSystem? {
    return asarFileFinder.getAsarFs(path, project)
  }
}

// Accepted differences between the script length reported by the VM and the file length
private val possibleWrapperLengths = arrayOf(0, 66, 65, 67, 63, 222)

/**
 * A script that starts on a line other than 0 is accepted without checks. Otherwise both the line
 * count and the length must fit the file.
 */
fun isFileMatchingScript(file: VirtualFile, script: Script): Boolean {
  if (file.isDirectory) {
    return false
  }
  if (script.line != 0) {
    return true
  }

  val scriptLineCount = script.endLine
  val pair = countLinesAndChars(file)
  val fileCount = pair.first
  val newLineCount = pair.second
  if (!checkLineCount(scriptLineCount, newLineCount, file, script.getUrl())) {
    return false
  }
  if (!checkLength(script, fileCount, file)) {
    return false
  }
  return true
}

fun isFileMatchingContent(file: VirtualFile, sourceContent: String, project: Project, url: Url): Boolean {
  if (file.isDirectory) {
    return false
  }
  // The file is wrapped as the only candidate, so a null result means its text was not accepted as
  // similar.
  val selectMostSimilarFile = selectMostSimilarFile(SmartList<VirtualFile?>(file), sourceContent, project)
  if (selectMostSimilarFile == null) {
    LOG.debug("Incorrect file ${file.canonicalPath} found by url {${url}}, sourceContent doesn't match")
  }
  return selectMostSimilarFile != null;
}

private fun checkLineCount(scriptLineCount: Int, fileLineCount: Int, file: VirtualFile, url: Url): Boolean =
  if (scriptLineCount >= fileLineCount && scriptLineCount <= fileLineCount + 2) {
    true
  } else {
    LOG.debug("Incorrect file ${file.canonicalPath} found by url $url: script line count = $scriptLineCount, file line count = $fileLineCount")
    false
  }

/**
 * Reads decoded chars, not bytes, and returns the pair (total chars, newline chars).
 */
private fun countLinesAndChars(file: VirtualFile): Pair<Int, Int>  {
  var fileCount = 0
   var newLineCount = 0
  file.inputStream.bufferedReader(file.charset).use { reader ->
     while (true) {
       val c = reader.read()
       when (c) {
         -1 -> break
         '\n'.toInt() -> {
           newLineCount ++
           fileCount ++
         }
         else -> fileCount ++
       }
     }
  }
  return Pair(fileCount, newLineCount)
}

/**
 * Local-file URLs and scripts that are not WipScripts always pass.
 */
private fun checkLength(script: Script, fileLength: Int, file: VirtualFile): Boolean {
  if (script.url.isInLocalFileSystem) {
    return true
  }

  // This is the length of a sourceURL comment the VM may append. For a 13-char URL it is 15 + 13 =
  // 28.
  val sourceParam = ("\n//# sourceURL=" + script.url).length
  if (script is WipScript) {
    // The script passes if its length exceeds the file by a listed wrapper size. It also passes if
    // it has a sourceURL and removing the suffix leaves the file length, or one less. With a
    // 28-char suffix and a 100-char file, lengths 128 and 127 pass.
    if (!possibleWrapperLengths.contains(script.length - fileLength) &&
        ( !script.hasSourceUrl || (script.length - sourceParam != fileLength && script.length - sourceParam + 1 != fileLength))) {
      LOG.debug("Incorrect file ${file.canonicalPath} found by url ${script.url}: script.length = ${script.length}, file.length = ${file.length}")
      return false
    }
  }
  return true
}
