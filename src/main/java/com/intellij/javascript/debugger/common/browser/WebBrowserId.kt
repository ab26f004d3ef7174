package com.intellij.javascript.debugger.common.browser

import java.util.UUID

/** The id of a browser configured in the browser settings. */
data class WebBrowserId(val id: UUID)
