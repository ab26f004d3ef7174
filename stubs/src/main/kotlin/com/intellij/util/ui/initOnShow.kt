// Stand-in for the host platform: work a component starts when it is first shown. The launcher shows every component
// it builds, so the work starts at once, on the pooled threads, in the given context.
package com.intellij.util.ui

import host.Background
import javax.swing.JComponent
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("UnusedReceiverParameter")
fun JComponent.initOnShow(debugName: String, context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit) {
  CoroutineScope(SupervisorJob() + Background.pool).launch(context + CoroutineName(debugName), block = block)
}
