// Stand-in for the host platform: the application as a top-level value.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.net.URI

val application: Application get() = ApplicationManager.getApplication()

/** The URI with its fragment replaced. */
fun URI.withFragment(fragment: String): URI = URI(scheme, rawAuthority, path, query, fragment)
