// Stand-in for the remote-development platform: a service whose lifetime ends when it is disposed.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

abstract class LifetimedService : Disposable {
  val serviceLifetime: Lifetime = Lifetime()

  override fun dispose() = serviceLifetime.terminate()
}
