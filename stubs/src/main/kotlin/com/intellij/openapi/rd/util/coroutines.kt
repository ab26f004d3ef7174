// Stand-in for the remote-development platform: coroutines on background threads bound to a lifetime or scope.
package com.intellij.openapi.rd.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import host.Background
import host.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import java.util.concurrent.CompletableFuture

fun Lifetime.launchBackground(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(Background.pool, block = block)

fun CoroutineScope.launchChildBackground(block: suspend CoroutineScope.() -> Unit): Job = launch(Background.pool, block = block)

fun <T> CoroutineScope.startChildBackgroundAsync(block: suspend CoroutineScope.() -> T): Deferred<T> = async(Background.pool, block = block)

/** Runs the block in the background under a progress indicator with the title (printed). */
@Suppress("UNUSED_PARAMETER")
fun <T> Lifetime.startWithBackgroundProgressAsync(project: Project, title: String, cancellable: Boolean, block: suspend CoroutineScope.() -> T): CompletableFuture<T> {
  Host.log("Progress: $title")
  return coroutineScope.future(Background.pool, block = block)
}
