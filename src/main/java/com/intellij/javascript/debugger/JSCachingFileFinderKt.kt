@file:JvmName("JSCachingFileFinderKt")

package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SmartList
import com.intellij.util.Url
import java.io.BufferedReader
import java.io.InputStreamReader
import org.jetbrains.debugger.Script
import org.jetbrains.wip.WipScript

// Accepted differences between the script length reported by the VM and the file length
private val possibleWrapperLengths = arrayOf(0, 66, 65, 67, 63, 222)

/**
 * Scripts not starting at line 0 are accepted without checks, since offsets make size comparison
 * meaningless.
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
  val selectMostSimilarFile = selectMostSimilarFile(SmartList<VirtualFile?>(file), sourceContent, project)
  if (selectMostSimilarFile == null) {
    LOG.debug("Incorrect file ${file.canonicalPath} found by url {${url}}, sourceContent doesn't match")
  }
  return selectMostSimilarFile != null;
}

/**
 * The script may have up to two more lines than the file, e.g. a file with 10 newlines matches
 * scripts ending at lines 10 to 12.
 */
private fun checkLineCount(scriptLineCount: Int, fileLineCount: Int, file: VirtualFile, url: Url): Boolean =
  if (scriptLineCount >= fileLineCount && scriptLineCount <= fileLineCount + 2) {
    true
  } else {
    LOG.debug("Incorrect file ${file.canonicalPath} found by url $url: script line count = $scriptLineCount, file line count = $fileLineCount")
    false
  }

/**
 * Returns characters first and newline count second; a newline counts toward both.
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
 * Local files always pass; only WipScript lengths are compared.
 */
private fun checkLength(script: Script, fileLength: Int, file: VirtualFile): Boolean {
  if (script.url.isInLocalFileSystem) {
    return true
  }

  // A script with a sourceURL comment may be longer by this suffix, or by one less; e.g. URL
  // "a.js" gives 18 characters.
  val sourceParam = ("\n//# sourceURL=" + script.url).length
  if (script is WipScript) {
    if (!possibleWrapperLengths.contains(script.length - fileLength) &&
        ( !script.hasSourceUrl || (script.length - sourceParam != fileLength && script.length - sourceParam + 1 != fileLength))) {
      LOG.debug("Incorrect file ${file.canonicalPath} found by url ${script.url}: script.length = ${script.length}, file.length = ${file.length}")
      return false
    }
  }
  return true
}
