// Stand-in for the Node.js plug-in: the node (or Electron) executable on this machine.
package com.intellij.javascript.nodejs.interpreter.local

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter

class NodeJsLocalInterpreter(val interpreterSystemDependentPath: String) : NodeJsInterpreter() {
  val isElectron: Boolean get() = interpreterSystemDependentPath.substringAfterLast('/').startsWith("electron")

  override fun fetchVersionText(): String? =
    ProcessBuilder(interpreterSystemDependentPath, "--version").start().inputStream.bufferedReader().readText().trim().ifEmpty { null }
}
