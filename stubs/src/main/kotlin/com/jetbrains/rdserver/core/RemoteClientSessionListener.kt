// Stand-in for the remote-development host: the topic of client sessions coming and going.
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

interface RemoteClientSessionListener {
  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {}
  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {}
  fun beforeProjectSessionDestroyed(session: ClientProjectSession) {}

  companion object {
    val TOPIC: Topic<RemoteClientSessionListener> = Topic(RemoteClientSessionListener::class.java)
  }
}
