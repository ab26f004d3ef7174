// Stand-in for the database plug-in: the project's coroutine scope for database work.
package com.intellij.database

import com.intellij.openapi.components.Service
import host.Host
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

@Service(Service.Level.PROJECT)
class DbScopeProvider(private val scope: CoroutineScope) {
  fun launchWithModality(block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(CoroutineExceptionHandler { _, t -> if (t !is CancellationException) Host.log("Database task failed: ${t.message ?: t}") }, block = block)
}
