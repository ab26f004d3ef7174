// Stand-in for the host platform: the event dispatch thread as a coroutine dispatcher.
package com.intellij.openapi.application

import host.Background
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = Background.edt

/** Runs the action with read access (the stand-in has no write lock: it just runs it). */
suspend fun <T> readAction(action: () -> T): T = action()

fun <T> runReadAction(action: () -> T): T = action()
