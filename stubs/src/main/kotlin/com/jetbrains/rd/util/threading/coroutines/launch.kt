// Stand-in for the rd library: a coroutine bound to a lifetime.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun Lifetime.launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(context, block = block)
