/*
 * Models a folder in the debugger's script tree, with helpers that turn a script URL into a chain
 * of nested folders ending in a leaf. splitUrl breaks the URL into segments, folding scheme and
 * authority into the first one. addEntry walks those segments, creating missing folders and then
 * adding or merging the leaf. removeEntry walks the same segments and prunes folders left empty.
 * childNameToInfo holds each level keyed by segment name, and vm-scheme URLs skip the walk and are
 * stored flat by path.
 */
@file:JvmName("ScriptDirectoryInfoKt")

package com.intellij.javascript.debugger.scripts

import com.google.common.base.CharMatcher
import com.google.common.base.Splitter
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformIcons
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class ScriptDirectoryInfo(
  name: String,
  url: Url,
  icon: Icon = PlatformIcons.FOLDER_ICON
) : FileInfo(name, url) {
  /**
   * Children keyed by node name; a put under an existing name replaces the earlier entry.
   */
  val childNameToInfo: MutableMap<String, FileInfo> = ConcurrentHashMap<String, FileInfo>()

  init {
    _icon = icon
  }

  /**
   * Ordering weight: plain folders get 20, and folders with any other icon, such as library
   * folders, get 15.
   */
  override val weight: Int
    get() = (if (_icon == PlatformIcons.FOLDER_ICON) 20 else 15)

  protected open fun computeAndGetChildren(): Map<String, FileInfo> {
    return childNameToInfo
  }

  override fun hasChildren() = !childNameToInfo.isEmpty()

  override val isFile = false

  override fun getSingleChild(): FileInfo? = if (childNameToInfo.size == 1) childNameToInfo.values.iterator().next() else null

  override fun getChildren() = computeAndGetChildren().values.toList()

  override fun getIcon() = _icon!!

  open fun addChild(script: Script, url: Url) {
    if ("vm" == url.scheme) {
      childNameToInfo.put(url.path, FileInfo(url.path, url, mutableListOf(script)))
    }
    else {
      addEntry(script, url, this, null)
    }
  }

  open fun removeChild(url: Url) {
    if ("vm" == url.scheme) {
      childNameToInfo.remove(url.path)
    }
    else {
      removeEntry(url, this)
    }
  }
}

private val PATH_SPLITTER = Splitter.on(CharMatcher.anyOf("/\\")).omitEmptyStrings()
private val LOG = Logger.getInstance(ScriptDirectoryInfo::class.java)

internal fun removeEntry(url: Url, directoryInfo: ScriptDirectoryInfo) {
  var child = directoryInfo
  val path = splitUrl(url)
  // A URL with a scheme and no path splits into nothing, and addEntry placed nothing for it.
  if (path.isEmpty()) {
    return
  }
  var childIndex = 0
  // The folder the walk starts from leads the list, so an emptied first-level folder is removed from it too.
  val parents = SmartList<ScriptDirectoryInfo>(directoryInfo)
  while (true) {
    val name = path[childIndex++]
    val isScript = path.size == childIndex
    if (isScript) {
      child.childNameToInfo.remove(name)
      // Walks upward from the deepest folder, so a chain of folders emptied by this removal is
      // pruned bottom-up; the starting folder itself is never removed.
      var i = parents.size - 1
      while (i >= 1) {
        val parent = parents.get(i)
        if (!parent.hasChildren()) {
          parents.get(i - 1).childNameToInfo.remove(parent.name)
        }
        i--
      }
      break
    }
    else {
      val info = child.childNameToInfo.get(name)
      // A missing or non-folder segment means nothing was placed along this path, so the walk
      // stops without removing anything.
      child = if (info is ScriptDirectoryInfo) info else return
      parents.add(child)
    }
  }
}

fun addEntry(script: Script, url: Url, parentInfo: ScriptDirectoryInfo, file: VirtualFile?) {
  var parent = parentInfo
  // Folders created under a library node keep the library icon; all others get the plain folder
  // icon.
  val directoryIcon: Icon = if (parent.getIcon() === PlatformIcons.LIBRARY_ICON || parent.getIcon() === AllIcons.Nodes.PpLibFolder) AllIcons.Nodes.PpLibFolder else PlatformIcons.FOLDER_ICON
  val path = splitUrl(url)
  if (path.isEmpty()) {
    return
  }

  var prependSlash = false
  val urlBuilder = StringBuilder()
  run {
    var i = 0
    while (i < path.size) {
      var name = path[i]
      if (prependSlash) urlBuilder.append('/')
      else prependSlash = true
      val isScript = path.size - 1 == i
      if (isScript) {
        if (script.line > 0 && script.url == url) {
          name += (":" + (script.line + 1) + ":" + (script.column + 1))
        }

        var fileInfo = parent.childNameToInfo.get(name)
        if (fileInfo == null) {
          fileInfo = FileInfo(name, url, SmartList(script))
          if (file != null) {
            fileInfo._icon = file.fileType.icon
          }
          parent.childNameToInfo.put(name, fileInfo)
        }
        else {
          if (fileInfo.url.trimParameters() != url.trimParameters()) {
            LOG.error("fileInfo.url: " + fileInfo.url + ", url: " + url)
          }
          if (fileInfo is ScriptDirectoryInfo) {
            fileInfo.childNameToInfo.put(fileInfo.name, FileInfo(fileInfo.name, fileInfo.url, SmartList(script)))
          }
          else {
            fileInfo.addScript(script)
          }
        }
        return
      }

      urlBuilder.append(name)
      val fileInfo = parent.childNameToInfo.get(name)
      var child = fileInfo as? ScriptDirectoryInfo
      if (child == null) {
        val url = Urls.newFromIdea(urlBuilder)
        child = ScriptDirectoryInfo(name, url, directoryIcon)
        // An existing leaf with this name moves inside the new folder under the same name, so a
        // URL that is both a script and a folder prefix keeps both nodes.
        if (fileInfo != null) {
          child.childNameToInfo.put(name, fileInfo)
        }
        parent.childNameToInfo.put(name, child)
      }
      parent = child
      i++
    }
  }
}

private fun splitUrl(url: Url): List<String> {
  val path = url.path

  val result: MutableList<String>
  if (path == "/") {
    result = ArrayList<String>()
    result.add("${url.scheme!!}://${url.authority}")
  }
  else {
    val strings: Iterable<String> = PATH_SPLITTER.split(path)
    if (url.authority == null) {
      result = ContainerUtil.newArrayList<String>(strings)
      if (result.isEmpty()) {
        LOG.warn("url: " + url.toExternalForm() + ", path: " + path)
      }
      else if (url.scheme != null) {
        // Without an authority, the scheme is joined to the first segment, so path a/b with scheme
        // x becomes [x:a, b].
        result.set(0, "${url.scheme!!}:${result.get(0)}")
      }
      else if (url.isInLocalFileSystem && StringUtil.startsWithChar(path, '/')) {
        result.set(0, "/${result.get(0)}")
      }
    }
    else {
      result = ArrayList<String>()
      result.add("${url.scheme!!}://${url.authority}")
      ContainerUtil.addAll<String?>(result, strings)
    }
  }

  // A URL ending in a slash and without parameters gets a (program) leaf, so the path still ends
  // in a leaf node.
  if (path.endsWith('/') && url.parameters == null) {
    result.add("(program)")
  }

  if (url.parameters != null) {
    // script files keep their parameters out of the node name
    if (!path.endsWith(".js") && !path.endsWith(".dart")) {
      val parameters = url.parameters!!
      val lastIndex = result.size - 1
      if (lastIndex == 0 && url.authority != null) {
        result.add(parameters)
      }
      else {
        result.set(lastIndex, result.get(lastIndex) + parameters)
      }
    }
  }
  return result
}
