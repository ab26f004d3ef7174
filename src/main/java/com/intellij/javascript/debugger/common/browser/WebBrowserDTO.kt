package com.intellij.javascript.debugger.common.browser

import com.intellij.ide.ui.icons.IconId
import java.util.UUID

/** A browser of the client as the host shows it: its id, name and icon. */
data class WebBrowserDTO(val id: UUID, val name: String, val iconId: IconId)
