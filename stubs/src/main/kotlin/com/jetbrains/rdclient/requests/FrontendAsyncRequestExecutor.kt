// Stand-in for the remote-development client: the requests a client sends to the backend ahead of need (speculative
// ones), which can be awaited.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import host.Host
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import java.util.concurrent.CopyOnWriteArrayList

class FrontendAsyncRequestExecutor {
  private val speculative = CopyOnWriteArrayList<Job>()

  fun addSpeculativeRequest(job: Job) {
    speculative += job
  }

  suspend fun awaitSpeculativeRequests() {
    val jobs = speculative.toList()
    jobs.joinAll()
    speculative.removeAll(jobs.toSet())
    Host.log("Speculative requests done: ${jobs.size}")
  }

  companion object {
    private val executors = HashMap<ClientAppSession, FrontendAsyncRequestExecutor>()

    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor =
      synchronized(executors) { executors.getOrPut(session) { FrontendAsyncRequestExecutor() } }
  }
}
