package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.ex.dummy.DummyFileSystem

class VmScriptFileSystem : DummyFileSystem() {
  override fun getProtocol(): String = PROTOCOL

  /**
   * Only files still referenced elsewhere are found, since the map holds weak values.
   */
  override fun findFileByPath(path: String): VirtualFile? = createdVmFiles[path]

  companion object {
    val instance: VmScriptFileSystem
      get() = VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as VmScriptFileSystem

    private const val PROTOCOL = "vmscript"
  }
}
