// Stand-in for the rd library: a scheduler of protocol work on a coroutine dispatcher.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.ExecutionOrder
import kotlinx.coroutines.CoroutineDispatcher

class RdScheduler(val dispatcher: CoroutineDispatcher, val executionOrder: ExecutionOrder)

fun CoroutineDispatcher.asRdScheduler(executionOrder: ExecutionOrder): RdScheduler = RdScheduler(this, executionOrder)
