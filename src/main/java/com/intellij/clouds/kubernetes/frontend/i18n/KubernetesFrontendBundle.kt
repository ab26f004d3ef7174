/*
 * Looks up localized strings by key and fills in the given params through DynamicBundle's
 * getMessage.
 */
package com.intellij.clouds.kubernetes.frontend.i18n

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Used by both the constructor and the PropertyKey annotation, so key checks point at the same
 * bundle that is loaded.
 */
private const val BUNDLE: @NonNls String = "messages.KubernetesFrontendBundle"

object KubernetesFrontendBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
