/*
 * Resolves the plug-in's localized strings from messages.KubernetesBundle, formatting the given
 * parameters into the message.
 */
package com.intellij.kubernetes.i18n

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE: @NonNls String = "messages.KubernetesBundle"

object KubernetesBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
