package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.ex.EditorEx

/**
 * Null when there is no editor or it is not an EditorEx.
 */
fun getEditorEx(e: AnActionEvent): EditorEx? = e.getData(CommonDataKeys.EDITOR) as? EditorEx

/**
 * Computes a value for a popup that is about to open; the host shows its busy icon meanwhile.
 */
fun <T> computeWithProgressIcon(event: AnActionEvent, compute: () -> T): T = compute()
