/*
 * Root directory entry for debugger scripts that defers building the tree. Added scripts wait in a
 * map keyed by URL and are placed into the tree only when children are requested.
 * computeAndGetChildren drains that map under its lock. It groups scripts whose file belongs to a
 * JS library under a per-library folder and hands every script to addEntry. removeChild first
 * cancels a still-pending script, and removes a placed entry only if none was pending.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import javax.swing.Icon

class RootsDirectoryInfo(
  name: String,
  url: Url,
  icon: Icon,
  private val debugProcess: JavaScriptDebugProcess<*>,
  override val weight: Int
) : ScriptDirectoryInfo(name, url, icon) {
  private val pendingScripts = HashMap<Url, Script>()

  override fun hasChildren(): Boolean {
    if (super.hasChildren()) {
      return true
    }

    synchronized(pendingScripts) {
      return !pendingScripts.isEmpty()
    }
  }

  /**
   * Unlike the base class, this never reports a single child, even when only one entry exists.
   */
  override fun getSingleChild(): FileInfo? = null

  override fun addChild(script: Script, url: Url) {
    synchronized(pendingScripts) { pendingScripts.put(url, script) }
  }

  override fun removeChild(url: Url) {
    synchronized(pendingScripts) {
      if (pendingScripts.remove(url) != null) {
        return
      }
    }

    super.removeChild(url)
  }

  override fun computeAndGetChildren(): Map<String, FileInfo> {
    synchronized(pendingScripts) {
      if (pendingScripts.isEmpty()) {
        return childNameToInfo
      }

      val jsLibraryManager = JSLibraryManager.getInstance(debugProcess.session.project)
      for ((url, script) in pendingScripts) {
        // vm-scheme URLs are never looked up as files, so they always go under this root rather
        // than a library folder.
        val file = if ("vm" == url.scheme) null else debugProcess.findFile(url)
        var parent: ScriptDirectoryInfo? = this
        if (file != null) {
          val library = jsLibraryManager.findLibrary(file)
          if (library != null) {
            val libraryName = library.name
            parent = childNameToInfo.get(libraryName) as? ScriptDirectoryInfo
            if (parent == null) {
              // library nodes get a synthetic url keyed by the library name
              val url = Urls.newUri("specialNode", libraryName)
              parent = ScriptDirectoryInfo(libraryName, url, AllIcons.Nodes.PpLibFolder)
              childNameToInfo.put(libraryName, parent)
            }
          }
        }

        addEntry(script, url, parent!!, file)
      }

      pendingScripts.clear()
    }

    return childNameToInfo
  }
}
