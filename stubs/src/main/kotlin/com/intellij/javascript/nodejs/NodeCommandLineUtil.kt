// Stand-in for the Node.js plug-in: command-line helpers.
package com.intellij.javascript.nodejs

object NodeCommandLineUtil {
  /** The loopback address Node.js listens on for the debugger. */
  @JvmStatic
  fun getNodeLoopbackAddress(): String = "127.0.0.1"
}
