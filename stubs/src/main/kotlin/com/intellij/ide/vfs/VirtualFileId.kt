// Stand-in for the host platform: the id of a virtual file across the RPC boundary.
package com.intellij.ide.vfs

import com.intellij.openapi.vfs.VirtualFile
import host.RpcIds

data class VirtualFileId(val id: Int) {
  fun virtualFile(): VirtualFile? = RpcIds.find(id)
}

fun VirtualFile.rpcId(): VirtualFileId = VirtualFileId(RpcIds.idOf(this))
