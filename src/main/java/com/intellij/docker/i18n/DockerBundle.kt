/*
 * Looks up localized Docker messages in messages.DockerBundle and formats them with the given
 * parameters, either at once or lazily through a Supplier.
 */
package com.intellij.docker.i18n

import com.intellij.DynamicBundle
import java.util.function.Supplier

object DockerBundle : DynamicBundle("messages.DockerBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any): Supplier<String> = getLazyMessage(key, *params)
}
