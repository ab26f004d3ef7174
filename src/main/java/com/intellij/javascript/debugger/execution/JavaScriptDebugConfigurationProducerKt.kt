@file:JvmName("JavaScriptDebugConfigurationProducerKt")

package com.intellij.javascript.debugger.execution

import com.intellij.ide.browsers.impl.WebBrowserServiceImpl
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiElement

fun isConfigurationFromContext(configuration: JavaScriptDebugConfiguration, sourceElement: PsiElement?): Boolean {
  val urls = WebBrowserServiceImpl.getDebuggableUrls(sourceElement)
  if (!urls.isEmpty()) {
    for (url in urls) {
      // Parameters are trimmed so that any debuggable URL of the element can match the stored URI.
      val decodedForm = url.trimParameters().toDecodedForm()
      // Matching is case-insensitive only when the file system is.
      if ((SystemInfo.isFileSystemCaseSensitive && decodedForm == configuration.uri) ||
        (!SystemInfo.isFileSystemCaseSensitive && decodedForm.equals(configuration.uri, ignoreCase = true))) {
        return true
      }
    }
  }
  return false
}
