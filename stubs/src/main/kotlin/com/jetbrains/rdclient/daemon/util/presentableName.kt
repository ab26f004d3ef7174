// Stand-in for the remote-development client: the name a document is shown under (its file's name).
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager

fun Document.presentableName(): String = FileDocumentManager.getInstance().getFile(this)?.name ?: "(no file)"
