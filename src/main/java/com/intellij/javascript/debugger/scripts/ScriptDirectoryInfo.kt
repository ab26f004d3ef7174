package com.intellij.javascript.debugger.scripts

import com.intellij.util.PlatformIcons
import com.intellij.util.Url
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class ScriptDirectoryInfo(
  name: String,
  url: Url,
  icon: Icon = PlatformIcons.FOLDER_ICON
) : FileInfo(name, url) {
  /**
   * Keys are display names. The map is concurrent because nodes are read and changed from
   * different threads.
   */
  val childNameToInfo: MutableMap<String, FileInfo> = ConcurrentHashMap<String, FileInfo>()

  init {
    _icon = icon
  }

  override val weight: Int
    get() = (if (_icon == PlatformIcons.FOLDER_ICON) 20 else 15)

  protected open fun computeAndGetChildren(): Map<String, FileInfo> {
    return childNameToInfo
  }

  override fun hasChildren() = !childNameToInfo.isEmpty()

  override val isFile = false

  /**
   * Returns the only child when there is exactly one, otherwise null.
   */
  override fun getSingleChild(): FileInfo? = if (childNameToInfo.size == 1) childNameToInfo.values.iterator().next() else null

  override fun getChildren() = computeAndGetChildren().values.toList()

  override fun getIcon() = _icon!!

  open fun addChild(script: Script, url: Url) {
    // "vm" scripts are stored flat, keyed by their whole path, rather than split into folders.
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
