// Stand-in for the remote-development protocol models: the collaboration connection model of a guest's protocol.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class SessionStatus { NotStarted, Active, Ended }

data class Terminated(val reason: String, val message: String?)

class ConnectionModel {
  val sessionStatus = Property(SessionStatus.NotStarted)
  val freeSessionRemainingTimeMs = Property<Long?>(null)
  val terminated = Signal<Terminated>()
}

class CodeWithMeConnectionExtModel {
  val connection = OptProperty<ConnectionModel>()
  val companyName = Property<String?>(null)
}

val IProtocol.codeWithMeConnectionExtModel: CodeWithMeConnectionExtModel
  get() = getOrCreateExtension(CodeWithMeConnectionExtModel::class.java) { CodeWithMeConnectionExtModel() }

data class RdUserId(val clientIdValue: String)

data class RdUserModel(val userId: RdUserId, val name: String)
