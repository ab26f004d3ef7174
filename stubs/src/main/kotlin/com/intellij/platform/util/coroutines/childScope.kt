// Stand-in for the host platform: a named child scope, cancelled with its parent.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

fun CoroutineScope.childScope(name: String): CoroutineScope =
  CoroutineScope(coroutineContext + SupervisorJob(coroutineContext.job) + CoroutineName(name))

fun CoroutineScope.childScope(name: String, context: kotlin.coroutines.CoroutineContext, supervisor: Boolean = true): CoroutineScope =
  CoroutineScope(coroutineContext + context + (if (supervisor) SupervisorJob(coroutineContext.job) else kotlinx.coroutines.Job(coroutineContext.job)) +
                 CoroutineName(name))
