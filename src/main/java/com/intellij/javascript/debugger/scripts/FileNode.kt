package com.intellij.javascript.debugger.scripts

import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.CachingSimpleNode
import com.intellij.ui.treeStructure.SimpleNode

/** A node of the Scripts tab's tree: a script file or a folder of [fileInfo]; a folder with one folder in it shows both as one, `a/b`. */
open class FileNode(name: String, val fileInfo: FileInfo, val debugProcess: JavaScriptDebugProcess<*>, parent: NodeDescriptor<Any>?) :
  CachingSimpleNode(debugProcess.session.project, parent) {
  init {
    myName = name
    templatePresentation.setIcon(fileInfo.getIcon())
    templatePresentation.addText(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }

  override fun getWeight(): Int = fileInfo.weight

  override fun buildChildren(): Array<SimpleNode> = fileInfo.getChildren().map { child ->
    var info = child
    var name = child.name
    // Folds a chain of single folders into one node. Example: a containing only b containing only
    // c shows as one node a/b/c, with c's children.
    while (!info.isFile) {
      // Stops at a file, or at a folder with several children, so a lone file keeps a node of its
      // own.
      val single = info.getSingleChild()?.takeIf { !it.isFile } ?: break
      info = single
      name += "/" + single.name
    }
    FileNode(name, info, debugProcess, this)
  }.toTypedArray()
}
