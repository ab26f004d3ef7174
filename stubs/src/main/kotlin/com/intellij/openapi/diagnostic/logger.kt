// Stand-in for the host platform: the Kotlin logger accessor.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

/** The logger named after the calling file's class. */
@Suppress("NOTHING_TO_INLINE")
inline fun fileLogger(): Logger = Logger.getInstance(java.lang.invoke.MethodHandles.lookup().lookupClass())

/** Logs the message (computed only then) when debug logging is on. */
inline fun Logger.debug(message: () -> String) = debug(message())
