/*
 * Suspends until the deferred is completed with a usages future, then returns that future without
 * waiting for it.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.usages.Usage
import java.util.concurrent.Future
import kotlinx.coroutines.CompletableDeferred

suspend fun awaitUsagesFuture(
  usagesDeferred: CompletableDeferred<Future<Collection<Usage>>>
): Future<Collection<Usage>> {
  return usagesDeferred.await()
}
