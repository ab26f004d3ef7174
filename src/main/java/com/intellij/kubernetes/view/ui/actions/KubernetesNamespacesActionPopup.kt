package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl

/**
 * The popup that lists namespaces to pick from.
 */
class KubernetesNamespacesActionPopup(event: AnActionEvent, title: String?, group: ActionGroup, options: ActionPopupOptions) :
  PopupFactoryImpl.ActionGroupPopup(title, group, event.dataContext, options)
