/*
 * A WipVm for a browser reached through an RpcCommandProcessor rather than a direct socket.
 * Outgoing traffic goes through the command processor, which is why write throws. initDomains also
 * turns on the console, page, network and worker domains. detach closes the processor and resolves
 * at once.
 */
package com.intellij.javascript.debugger.wip

import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.enableConsole

class BrowserRpcWipVm(processor: RpcCommandProcessor, debugEventListener: DebugEventListener, url: String?) : WipVm(debugEventListener, processor) {
  init {
    // A null url leaves currentUrl null, and so does a url that Urls.parseEncoded cannot parse.
    currentUrl = url?.let { Urls.parseEncoded(it) }
  }

  override fun initDomains(): Promise<*> {
    val domainsInitialized = super.initDomains()

    enableConsole(commandProcessor)
    enablePage()
    enableNetwork()
    enableWorkers()
    // Only the base domain promise is returned, so callers do not wait on the extra domains
    // enabled above.
    return domainsInitialized
  }

  override fun write(message: Request<*>): Boolean {
    throw IllegalStateException("This method should never be called")
  }

  fun detach(): Promise<*> {
    commandProcessor.closed()
    return Promises.resolvedPromise<Any?>()
  }
}
