@file:JvmName("SourcesTreeComponentKt")

package com.intellij.javascript.debugger.scripts

/**
 * Private to this file and not read by any code shown here.
 */
private const val CONTENT_ID = "SCRIPTS_CONTENT"
