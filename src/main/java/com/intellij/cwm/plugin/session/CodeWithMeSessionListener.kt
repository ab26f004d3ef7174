/*
 * A message bus topic on which listeners hear when a join link's session is created and when it
 * ends, with the reason and that link's data.
 */
package com.intellij.cwm.plugin.session

import com.intellij.cwm.plugin.join.JoinLinkData
import com.intellij.platform.split.connection.SessionEndedReason
import com.intellij.util.messages.Topic

interface CodeWithMeSessionListener {
  fun sessionCreated(joinLinkData: JoinLinkData)

  fun sessionEnded(reason: SessionEndedReason, joinLinkData: JoinLinkData)

  companion object {
    val TOPIC: Topic<CodeWithMeSessionListener> = Topic(CodeWithMeSessionListener::class.java)
  }
}
