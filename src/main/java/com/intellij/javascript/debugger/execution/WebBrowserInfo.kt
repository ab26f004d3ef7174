/*
 * Immutable value holding a browser's identifier, display name and icon.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.openapi.util.NlsSafe

import java.util.UUID

import javax.swing.Icon

internal data class WebBrowserInfo(val id: UUID, @NlsSafe val name: String, val icon: Icon)
