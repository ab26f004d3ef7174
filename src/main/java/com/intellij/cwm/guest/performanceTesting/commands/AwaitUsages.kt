package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.usages.Usage
import com.intellij.util.io.await
import java.util.concurrent.Future

/**
 * Suspends until the usages future completes, then returns its collection.
 */
suspend fun awaitUsages(usagesFuture: Future<Collection<Usage>>): Collection<Usage> {
  // actual awaiting the receiving of usages
  return usagesFuture.await()
}
