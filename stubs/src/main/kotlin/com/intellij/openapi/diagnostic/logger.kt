// Stand-in for the host platform: the Kotlin logger accessor.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}

/** Runs the block; what it throws is logged as an error and gives null. */
inline fun <T> Logger.runAndLogException(block: () -> T): T? =
  try {
    block()
  }
  catch (e: Exception) {
    error(e)
    null
  }

/** The logger named after the calling file's class. */
@Suppress("NOTHING_TO_INLINE")
inline fun fileLogger(): Logger = Logger.getInstance(java.lang.invoke.MethodHandles.lookup().lookupClass())
