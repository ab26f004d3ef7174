// Stand-in for the host platform: throttles a flow (the latest value at most once a period).
package com.intellij.platform.util.coroutines.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.transform

fun <T> Flow<T>.throttle(timeMs: Long): Flow<T> = conflate().transform {
  emit(it)
  delay(timeMs)
}
