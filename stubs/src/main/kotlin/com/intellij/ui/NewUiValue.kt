// Stand-in for the host platform: whether the new UI is on.
package com.intellij.ui

object NewUiValue {
  /**
   * Always true in this stub, while the platform answers from the user's UI setting.
   */
  fun isEnabled(): Boolean = true
}
