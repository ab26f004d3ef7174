// Stand-in for the host platform: how the IDE was started (here as a desktop IDE, not as a remote-development host).
package com.intellij.idea

object AppMode {
  fun isRemoteDevHost(): Boolean = false
  @JvmStatic fun isRunningFromDevBuild(): Boolean = false
}
