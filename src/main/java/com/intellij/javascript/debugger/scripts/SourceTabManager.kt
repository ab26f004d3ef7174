/*
 * Keeps the scripts tree for a debug session. Adding or removing a script places each source-map
 * source, or the script's own URL, under a group chosen by the URL's kind. Each change is
 * signalled through a one-slot shared flow, so several quick changes can merge into one pending
 * event.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.hasWebpackScheme
import com.intellij.javascript.debugger.isEvaluatedOneLineScript
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.PlatformIcons
import com.intellij.util.Url
import com.intellij.util.Urls

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.jetbrains.debugger.Script
import org.jetbrains.wip.isInternalScriptUrl
import org.jetbrains.wip.isSpecialUrl

class SourceTabManager(val debugProcess: JavaScriptDebugProcess<*>) {
  val root = ScriptDirectoryInfo("<root>", Urls.newUnparsable(""))

  /**
   * It replays one event and drops the oldest when full. This means tryEmit always succeeds, and a
   * slow collector sees at most one pending Unit.
   */
  private val _updateScriptsFlow = MutableSharedFlow<Unit>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  val updateScriptsFlow: SharedFlow<Unit> = _updateScriptsFlow.asSharedFlow()

  fun addScript(script: Script) {
    // Internal script URLs are shown only when the IDE runs in internal mode.
    if (!ApplicationManager.getApplication().isInternal && isInternalScriptUrl(script.url)) {
      return
    }

    // A script with a source map contributes only its sources, not its own URL.
    if (script.sourceMap == null) {
      doAddScript(script, script.url)
    }
    else {
      for (source in script.sourceMap!!.sources) {
        doAddScript(script, source)
      }
    }
    emitUpdateEvent()
  }

  private fun doAddScript(script: Script, url: Url) {
    val rootNode = suggestRootNode(script, url)
    rootNode.addChild(script, url)
  }

  /**
   * URLs that have no scheme and are not local go to the "no" group (weight 5). "vm" URLs go to
   * the evaluated group (weight 4). Special URLs go to the library group (weight 6, library icon).
   * Webpack and ordinary URLs go straight under root.
   */
  private fun suggestRootNode(script: Script, url: Url): ScriptDirectoryInfo {
    val rootName: String
    var icon = PlatformIcons.FOLDER_ICON
    // sort weight of the root node
    var weight = 5
    if (url.scheme == null && !url.isInLocalFileSystem) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.no")
    }
    else if ("vm" == url.scheme) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.evaluated")
      weight--
    }
    else if (hasWebpackScheme(url)) {
      return root
    }
    else if (url.isSpecialUrl()) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.lib")
      icon = PlatformIcons.LIBRARY_ICON
      weight++
    }
    else {
      return root
    }

    // Each group is created lazily and then reused by its name.
    var child = root.childNameToInfo.get(rootName) as? ScriptDirectoryInfo
    if (child == null) {
      child = RootsDirectoryInfo(rootName, Urls.newUnparsable(rootName), icon, debugProcess, weight)
      root.childNameToInfo.put(rootName, child)
    }
    return child
  }

  /**
   * Evaluated one-line scripts are skipped. Otherwise both the source-map sources and the script's
   * own URL are removed, whichever of them were added.
   */
  fun removeScript(script: Script) {
    if (isEvaluatedOneLineScript(script)) {
      return
    }

    script.sourceMap?.let {
      for (source in it.sources) {
        doRemoveScript(script, source)
      }
    }
    doRemoveScript(script, script.url)
    emitUpdateEvent()
  }

  private fun doRemoveScript(script: Script, url: Url) {
    val rootNode = suggestRootNode(script, url)
    rootNode.removeChild(url)
    // A group is dropped from root once it becomes empty; root itself stays.
    if (rootNode !== root && !rootNode.hasChildren()) {
      root.childNameToInfo.remove(rootNode.name)
    }
  }

  fun updateScripts() {
    emitUpdateEvent()
  }

  fun clear() {
    root.childNameToInfo.clear()
    emitUpdateEvent()
  }

  private fun emitUpdateEvent() {
    // check would throw if the emit were rejected, but with DROP_OLDEST it never is.
    check(_updateScriptsFlow.tryEmit(Unit))
  }
}
