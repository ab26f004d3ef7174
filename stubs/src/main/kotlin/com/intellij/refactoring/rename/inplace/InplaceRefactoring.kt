// Stand-in for the host platform: in-place rename, of which only the headless balloon switch is used.
package com.intellij.refactoring.rename.inplace

object InplaceRefactoring {
  @Volatile
  private var showBalloonInHeadlessMode = false

  fun setShowBalloonInHeadlessMode(value: Boolean) { showBalloonInHeadlessMode = value }
}
