@file:JvmName("WaitForReOpenedFileOnClientCommandKt")

package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer

/**
 * Yields null when the error stripe renderer is not the frontend traffic light type; the markup
 * model cast throws if it is not EditorMarkupModelImpl.
 */
internal fun EditorImpl.getTrafficLineRender() = (markupModel as EditorMarkupModelImpl).errorStripeRenderer as? FrontendTrafficLightRenderer
