// Stand-in for the remote-development client: the client's session with the backend.
package com.jetbrains.thinclient

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.application.ApplicationManager

val frontendAppSession: ClientAppSession
  get() = ClientSessionsUtil.getCurrentSession(ApplicationManager.getApplication())
