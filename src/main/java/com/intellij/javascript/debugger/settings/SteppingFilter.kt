package com.intellij.javascript.debugger.settings

/** A stepping filter: stepping does not go into scripts whose URL matches the pattern, while it is enabled. */
class SteppingFilter(var isEnabled: Boolean, var urlPattern: String?) {
  /**
   * Enabled, with no pattern yet.
   */
  constructor() : this(true, null)

  /**
   * Example: an enabled filter on *.min.js prints "[x] *.min.js". A null pattern prints nothing
   * after the box.
   */
  override fun toString(): String = "${if (isEnabled) "[x]" else "[ ]"} ${urlPattern.orEmpty()}"
}
