// Stand-in for the host platform: an editor over a language injected in another file.
package com.intellij.injected.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.psi.PsiFile

abstract class EditorWindow(document: Document) : EditorEx(null, document, EditorKind.MAIN_EDITOR) {
  abstract fun getInjectedFile(): PsiFile
}
