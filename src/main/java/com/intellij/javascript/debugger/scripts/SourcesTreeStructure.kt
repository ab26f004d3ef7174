/*
 * Supplies the Scripts tree's root, a RootScriptsNode built on first request from the manager's
 * debug process and root, then reused.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ui.treeStructure.SimpleTreeStructure

class SourcesTreeStructure(private val sourceTabManager: SourceTabManager) : SimpleTreeStructure() {
  private val rootNode by lazy {
    RootScriptsNode(sourceTabManager.debugProcess, sourceTabManager.root)
  }

  override fun getRootElement() = rootNode
}
