@file:JvmName("RemoteBrowserSelectorKt")

package com.intellij.javascript.debugger.execution

import com.intellij.ide.ui.icons.icon
import com.intellij.javascript.debugger.common.browser.WebBrowserDTO
import java.util.UUID

internal val ZERO_UUID = UUID(0, 0)

/**
 * Converts the transfer object, resolving its iconId into an actual icon.
 */
internal fun WebBrowserDTO.fromDTO(): WebBrowserInfo = WebBrowserInfo(id, name, icon(iconId))
