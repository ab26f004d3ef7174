package com.intellij.javascript.debugger.scripts

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import javax.swing.Icon

/** A node of the Scripts tab's tree: a script file (with the scripts loaded from its URL), or a folder (see [ScriptDirectoryInfo]). */
open class FileInfo(val name: String, val url: Url, val scripts: MutableList<Script>) {
  /**
   * Starts with a list of its own, so addScript never changes a caller's list.
   */
  constructor(name: String, url: Url) : this(name, url, ArrayList())

  /**
   * The icon that getIcon returns unless it is overridden. Null means no icon.
   */
  var _icon: Icon? = null

  /** Sort weight: lighter nodes come first. */
  open val weight: Int
    get() = 30

  open val isFile: Boolean
    get() = true

  open fun hasChildren(): Boolean = false

  open fun getSingleChild(): FileInfo? = null

  open fun getChildren(): List<FileInfo> = emptyList()

  open fun getIcon(): Icon? = _icon

  fun addScript(script: Script) {
    scripts.add(script)
  }
}
