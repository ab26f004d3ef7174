// Stand-in for the host platform: the Kotlin logger accessor.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}
