// Stand-in for the host platform: the event dispatch thread as a coroutine dispatcher.
package com.intellij.openapi.application

import host.Background
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = Background.edt

/**
 * No read lock is taken here, unlike the platform's read action.
 */
suspend fun <T> readAction(action: () -> T): T = action()

private class ModalityElement(val state: ModalityState) : kotlin.coroutines.AbstractCoroutineContextElement(Key) {
  companion object Key : kotlin.coroutines.CoroutineContext.Key<ModalityElement>
}

fun ModalityState.asContextElement(): kotlin.coroutines.CoroutineContext = ModalityElement(this)

/** A read action once indexing is done (the stand-in is never indexing here). */
suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = action()

/** Runs the change as a write action on the event dispatch thread. */
suspend fun <T> edtWriteAction(action: () -> T): T = kotlinx.coroutines.withContext(Background.edt) { action() }

fun <T> runReadAction(action: () -> T): T = action()

/** Runs the change as a write action. */
suspend fun <T> writeAction(action: () -> T): T = action()
