// Stand-in for the host platform: the id of an editor across the RPC boundary.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import host.RpcIds

data class EditorId(val id: Int) {
  fun findEditorOrNull(): Editor? = RpcIds.find(id)
}

fun Editor.editorId(): EditorId = EditorId(RpcIds.idOf(this))
