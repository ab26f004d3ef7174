// Stand-in for the host platform: the undo manager's implementation (no undo history is kept here, so there is nothing to drop).
package com.intellij.openapi.command.impl

import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager

class UndoManagerImpl : UndoManager() {
  fun invalidateActionsFor(reference: DocumentReference) {}
}
