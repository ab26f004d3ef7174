package com.intellij.javascript.debugger.actions

import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.NonNls

/**
 * RecentsManager key used both to read and to register URLs.
 */
@NonNls
internal const val RECENT_URLS_KEY = "OPEN_URL_DIALOG"

@NlsSafe
internal const val HTTP = "http://"
