// Stand-in for the host platform: the application's run mode.
package com.intellij.openapi.application.ex

object ApplicationManagerEx {
  /**
   * Always false here; the platform's answer depends on how it was started.
   */
  fun isInIntegrationTest(): Boolean = false
}
