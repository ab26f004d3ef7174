// Stand-in for the remote-development protocol library: a lifetime, with the coroutine scope that ends with it.
package com.jetbrains.rd.util.lifetime

import host.Background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class Lifetime {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Background.pool)

  fun terminate() = coroutineScope.cancel()
}
