// Stand-in for the host platform: the id of a document across the RPC boundary.
package com.intellij.ide.rpc

import com.intellij.openapi.editor.Document
import host.RpcIds

data class DocumentId(val id: Int) {
  fun document(): Document? = RpcIds.find(id)
}

fun Document.rpcId(): DocumentId = DocumentId(RpcIds.idOf(this))
