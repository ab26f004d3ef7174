/*
 * Creates and recognizes JavaScript debug run configurations from a PSI element, using the
 * debuggable URLs that the browser service reports for it. Setup stores the decoded URL as the
 * configuration's uri and generates its name. The top-level matcher compares each debuggable URL,
 * with its parameters trimmed, against the stored uri. The comparison ignores case when the file
 * system is case-insensitive.
 */
@file:JvmName("JavaScriptDebugConfigurationProducerKt")

package com.intellij.javascript.debugger.execution

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.ide.browsers.impl.WebBrowserServiceImpl
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiElement

class JavaScriptDebugConfigurationProducer : LazyRunConfigurationProducer<JavaScriptDebugConfiguration>(), Cloneable {
  override fun getConfigurationFactory(): JavascriptDebugConfigurationType {
    return ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType::class.java)
  }

  override fun setupConfigurationFromContext(configuration: JavaScriptDebugConfiguration,
                                             context: ConfigurationContext,
                                             sourceElement: Ref<PsiElement>): Boolean {
    // If the element has no debuggable URL, no configuration is produced from this context.
    val debuggableUrl = WebBrowserServiceImpl.getDebuggableUrl(sourceElement.get()) ?: return false
    val file = sourceElement.get().containingFile
    configuration.uri = debuggableUrl.toDecodedForm()
    configuration.setGeneratedName()
    // Widens the source element to its containing file, so the configuration is tied to the whole
    // file.
    sourceElement.set(file)
    return true
  }

  override fun isConfigurationFromContext(configuration: JavaScriptDebugConfiguration, context: ConfigurationContext): Boolean {
    return isConfigurationFromContext(configuration, context.psiLocation)
  }

  override fun clone(): Any {
    // Delegates to Object.clone, which makes a shallow copy and is permitted because the class
    // implements Cloneable.
    return super.clone()
  }
}

fun isConfigurationFromContext(configuration: JavaScriptDebugConfiguration, sourceElement: PsiElement?): Boolean {
  val urls = WebBrowserServiceImpl.getDebuggableUrls(sourceElement)
  if (!urls.isEmpty()) {
    for (url in urls) {
      // Only the candidate URL has its parameters trimmed; configuration.uri is compared as
      // stored.
      val decodedForm = url.trimParameters().toDecodedForm()
      if ((SystemInfo.isFileSystemCaseSensitive && decodedForm == configuration.uri) ||
        (!SystemInfo.isFileSystemCaseSensitive && decodedForm.equals(configuration.uri, ignoreCase = true))) {
        // Returns on the first URL that matches.
        return true
      }
    }
  }
  return false
}
