// Stand-in for the host platform: the event dispatch thread as a coroutine dispatcher.
package com.intellij.openapi.application

import host.Background
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = Background.edt

/** Runs the computation as a read action (the stand-in has no lock: reads run as they come). */
suspend fun <T> readAction(action: () -> T): T = action()

/** A read action once indexing is done (the stand-in is never indexing here). */
suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = action()

/** Runs the change as a write action on the event dispatch thread. */
suspend fun <T> edtWriteAction(action: () -> T): T = kotlinx.coroutines.withContext(Background.edt) { action() }
