// Stand-in for the host platform: the undo manager (no undo history is kept here) and the references to documents it works by.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

open class UndoManager {
  companion object {
    private val managers = java.util.WeakHashMap<Project, UndoManager>()

    @JvmStatic
    fun getInstance(project: Project): UndoManager = synchronized(managers) { managers.getOrPut(project) { com.intellij.openapi.command.impl.UndoManagerImpl() } }
  }
}

class DocumentReference(val document: Document)

class DocumentReferenceManager {
  fun create(document: Document): DocumentReference = DocumentReference(document)

  companion object {
    private val instance = DocumentReferenceManager()

    @JvmStatic
    fun getInstance(): DocumentReferenceManager = instance
  }
}
