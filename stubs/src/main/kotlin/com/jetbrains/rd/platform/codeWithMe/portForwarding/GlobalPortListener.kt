// Stand-in for the remote-development platform: the topic of ports forwarded between host and guests.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.util.messages.Topic

interface GlobalPortListener {
  fun portForwarded(port: Int) {}

  companion object {
    val TOPIC: Topic<GlobalPortListener> = Topic(GlobalPortListener::class.java)
  }
}
