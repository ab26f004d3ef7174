/*
 * Connects the debugger to a browser that the client launches, through host-to-client messaging.
 * connectAsync moves connectionState from NotConnected to Connecting and starts doConnect.
 * doConnect then asks the client to launch the browser and receives a CDP transport. It moves the
 * state to Connected, attaches to a page target and wraps the session in a BrowserRpcWipVm.
 * Finally it initializes the domains and navigates. close swaps the state to Closed, cancels cs
 * and asks the same client to end the browser session. detachAndClose runs close on a separate
 * project scope, because close cancels cs itself.
 */
package com.intellij.javascript.debugger.wip

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.browsers.BrowserSettings
import com.intellij.javascript.debugger.backend.rpc.HostToClientMessagingService
import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.javascript.debugger.common.browser.FailedToStartSessionException
import com.intellij.javascript.debugger.common.browser.SessionCancelledException
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.platform.debugger.impl.rpc.XDebugSessionId
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.Urls
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.jetbrains.debugger.wip.sendCloseRequest
import java.util.concurrent.atomic.AtomicReference
import javax.swing.event.HyperlinkEvent
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import org.jetbrains.builtInWebServer.BuiltInServerOptions
import org.jetbrains.builtInWebServer.BuiltInWebServerAuth
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.asPromise
import org.jetbrains.concurrency.await
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.createDebugLogger
import org.jetbrains.wip.protocol.browser.Close
import org.jetbrains.wip.protocol.inspector.DetachedEventData
import org.jetbrains.wip.protocol.network.SetExtraHTTPHeaders
import org.jetbrains.wip.protocol.page.Navigate
import org.jetbrains.wip.protocol.target.AttachToTarget
import org.jetbrains.wip.protocol.target.DetachedFromTargetEventData
import org.jetbrains.wip.protocol.target.GetTargets
import org.jetbrains.wip.protocol.target.TargetInfoValue

private val LOG: Logger = Logger.getInstance(ChromeRpcVmConnection::class.java)

/**
 * Its scope is separate from cs, so close() can keep running after it cancels cs.
 */
@Service(Service.Level.PROJECT)
private class ChromeRpcVmConnectionCoroutineScope(val cs: CoroutineScope)

internal class ChromeRpcVmConnection(
  private val project: Project,
  private val runConfigurationId: String,
  private val debugSessionId: XDebugSessionId,
  private val browserId: WebBrowserId,
  private val url: String?,
  private val useTemporaryUserDataDir: Boolean,
  private val cs: CoroutineScope,
) : VmConnection<WipVm>() {

  // Shared by doConnect and close. Each side changes it atomically, so a close during browser
  // launch is detected instead of being overwritten.
  private val connectionState: MutableStateFlow<BrowserSessionConnectionState> = MutableStateFlow(
    BrowserSessionConnectionState.NotConnected)

  // May be called only once. A second call fails the compareAndSet, and check then throws
  // IllegalStateException.
  fun connectAsync() {
    // The client id is captured on the calling thread and stored in the state. The browser is then
    // launched on that client, and close() later terminates the session on that same client.
    val clientId = ClientId.current
    check(connectionState.compareAndSet(BrowserSessionConnectionState.NotConnected, BrowserSessionConnectionState.Connecting(clientId))) {
      "Connection job is already started"
    }
    cs.launch(CoroutineName("Connecting to browser")) {
      doConnect(clientId)
    }
  }

  private suspend fun doConnect(clientId: ClientId) {
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, "Connecting to browser")

    try {
      val transport = AtomicReference<CdpTransport?>()
      val browserLaunchDurationMark = TimeSource.Monotonic.markNow()
      // The transport is held in an AtomicReference so the stop listener below reads the
      // same instance that was stored here.
      transport.set(launchBrowser(clientId).getOrThrow())
      val browserLaunchDuration = browserLaunchDurationMark.elapsedNow()
      // Only a Connecting state is promoted. If close() ran during the launch, the state is
      // already Closed and stays Closed.
      val state = connectionState.updateAndGet { state ->
        when (state) {
          is BrowserSessionConnectionState.Connecting -> BrowserSessionConnectionState.Connected(clientId, transport.get()!!)
          else -> {
            state
          }
        }
      }
      if (state !is BrowserSessionConnectionState.Connected) {
        LOG.warn("Connection state were changed in the middle of browser launching to $state")
        return
      }

      LOG.info("Browser connection started in $browserLaunchDuration")

      // A child of cs, so cancelling cs in close() also cancels the command processor's work.
      val connectionScope = cs.childScope("CDP Connection")
      val debugLogger = createDebugLogger("js.debugger.wip.log", debugSessionId.uid.toString())
      cs.launch(CoroutineName("Connection stop listener"),
                block = ConnectionStopListener(transport, connectionScope, debugLogger, this@ChromeRpcVmConnection))

      val commandProcessor: RpcCommandProcessor = RpcCommandProcessor.create(connectionScope, transport.get()!!, debugLogger)

      val allTargets = commandProcessor.send(GetTargets()).await()
      // Prefer a blank page target, otherwise fall back to chooseTargetToDebug
      val targetToDebug = allTargets.targetInfos().find { it.type() == "page" && it.url() == "about:blank" }
                          ?: chooseTargetToDebug(allTargets.targetInfos())
      // chooseTargetToDebug throws NoSuchElementException when no targets are reported, and
      // neither catch below handles it.
      LOG.info("Target to attach: ${targetToDebug.url()} (target id: ${targetToDebug.targetId()})")

      val attachToTargetResponse = commandProcessor.send(AttachToTarget(targetToDebug.targetId(), true)).await()

      val sessionId = attachToTargetResponse.sessionId()
      // After this, commands from the processor are addressed to the attached target's session.
      commandProcessor.setSessionId(sessionId)

      val vm = BrowserRpcWipVm(commandProcessor, debugEventListener, url)

      // A "targetCrashed" detach reports DISCONNECTED with a suffix on the status text. Any other
      // detach reason reports DETACHED. Both calls use the base class close(String?,
      // ConnectionStatus), not the private close() below.
      vm.commandProcessor.eventMap.add(DetachedEventData.TYPE) { info ->
        if (info.reason() == "targetCrashed") {
          close(ConnectionStatus.DISCONNECTED.statusText + " (target crashed)", ConnectionStatus.DISCONNECTED)
        }
        else {
          close(null, ConnectionStatus.DETACHED)
        }
      }

      // Detach events for other sessions are ignored; only the session attached above closes the
      // connection.
      vm.commandProcessor.eventMap.add(DetachedFromTargetEventData.TYPE) { info ->
        if (info.sessionId() == sessionId) {
          close(null, ConnectionStatus.DETACHED)
        }
      }

      vm.initDomains().await()
      LOG.info("Domains initialized")

      // vm is stored before the state becomes CONNECTED, so sendCloseRequest can reach the command
      // processor from then on.
      this.vm = vm
      setState(ConnectionStatus.CONNECTED, "Connected to $url")
      startProcessing()
      vm.ready()

      LOG.info("Browser VM initialized")

      LOG.info("Navigating to $url")
      // With no url, the connection stays CONNECTED but no page is opened.
      if (url == null) {
        return
      }

      val urlObject = Urls.parseEncoded(url)
      // Auth headers are added only when the url points at the built-in web server and that server
      // does not accept unsigned requests. In every other case Navigate is sent alone.
      if (urlObject != null && !BuiltInServerOptions.getInstance().allowUnsignedRequests && BuiltInServerManager.getInstance().isOnBuiltInWebServer(urlObject)) {
        LOG.info("Setting extra headers for $url")
        val builtInWebServerAuth = service<BuiltInWebServerAuth>()
        val headers = mapOf("x-ijt" to builtInWebServerAuth.acquireToken())
        vm.commandProcessor.send(SetExtraHTTPHeaders(headers)).await()
      }
      vm.commandProcessor.send(Navigate(url)).await()
      LOG.info("Successfully navigated to $url")
    }
    catch (_: SessionCancelledException) {
      LOG.info("Connection cancelled by user")
      setState(ConnectionStatus.DISCONNECTED, "Connection cancelled")
    }
    catch (e: FailedToStartSessionException) {
      LOG.error(e)
      // The status hyperlink "#browsersettings", when activated, opens the browser settings dialog
      // for this project.
      setState(ConnectionStatus.CONNECTION_FAILED, e.message) { event ->
        if (event.eventType == HyperlinkEvent.EventType.ACTIVATED && event.description == "#browsersettings") {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, BrowserSettings::class.java)
        }
      }
    }
  }

  // Always picks the first target, so an empty list throws NoSuchElementException.
  internal suspend fun chooseTargetToDebug(targets: List<TargetInfoValue>): TargetInfoValue {
    return targets.first()
  }

  internal suspend fun sendCloseRequest() {
    // Reads vm once into a local. Nothing is sent when no VM or command processor exists yet.
    val vm = vm
    if (vm != null) {
      val commandProcessor = vm.commandProcessor
      if (commandProcessor != null) {
        commandProcessor.sendCloseRequest(Close(), "Error closing browser")
      }
    }
  }

  private suspend fun close() {
    // The update is unconditional, so a second close sees Closed and returns early below. For
    // example, close twice: the first returns Connected, the second returns Closed.
    val oldState = connectionState.getAndUpdate { BrowserSessionConnectionState.Closed }
    LOG.info("State before closing: $oldState")
    // Only a Connected state can have a VM to send the close request through.
    if (oldState is BrowserSessionConnectionState.Connected) {
      sendCloseRequest()
    }
    // Cancels doConnect and the CDP connection scope. This does not cancel the scope close()
    // itself runs on.
    cs.cancel("Connection closed")

    // NotConnected and Closed return here, so stopSession is reached only when a client id was
    // recorded.
    val clientId = when (oldState) {
      BrowserSessionConnectionState.NotConnected -> {
        LOG.info("Connection was not started")
        return
      }
      BrowserSessionConnectionState.Closed       -> {
        LOG.info("Connection was already closed")
        return
      }
      is BrowserSessionConnectionState.Connecting    -> {
        oldState.clientId
      }
      is BrowserSessionConnectionState.Connected     -> {
        oldState.clientId
      }
    }

    LOG.info("Closing connection with client $clientId.")

    stopSession(clientId)
    LOG.info("Browser connection stopped")
  }

  override fun detachAndClose(): Promise<*> {
    val service = project.service<ChromeRpcVmConnectionCoroutineScope>()
    // close() runs on the project-level scope because it cancels cs. The base detachAndClose runs
    // once close() completes.
    return service.cs.async { close() }
      .asPromise()
      .thenAsync(FunctionAdapter {
        super.detachAndClose()
      })
  }

  private suspend fun launchBrowser(clientId: ClientId): Result<CdpTransport> {
    return launchBrowserOnRemoteClient(clientId)
  }

  private suspend fun launchBrowserOnRemoteClient(clientId: ClientId): Result<CdpTransport> {
    val messagingService = project.service<HostToClientMessagingService>()
    val request = HostCommand.LaunchBrowserSession(runConfigurationId, debugSessionId, browserId, url, useTemporaryUserDataDir)
    // The client's reply is turned into a Result; errors become the exceptions that doConnect
    // catches.
    return when (val response = messagingService.sendRequestToClient(clientId, request)) {
      is HostCommand.LaunchBrowserSession.Error  -> Result.failure(launchErrorToException(response))
      is HostCommand.LaunchBrowserSession.Success -> Result.success(response.transport)
    }
  }

  private suspend fun stopSession(clientId: ClientId): Result<Unit> {
    return stopSessionOnRemoteClient(clientId)
  }

  private suspend fun stopSessionOnRemoteClient(clientId: ClientId): Result<Unit> {
    val messagingService = project.service<HostToClientMessagingService>()
    val request = HostCommand.TerminateBrowserSession(debugSessionId)
    // An Error reply becomes a RuntimeException carrying the client's message.
    return when (val response = messagingService.sendRequestToClient(clientId, request)) {
      is HostCommand.TerminateBrowserSession.Error  -> Result.failure(RuntimeException(response.message))
      is HostCommand.TerminateBrowserSession.Success -> Result.success(Unit)
    }
  }

  // Failed and Cancelled map to the two exception types that doConnect's catch blocks tell apart.
  private fun launchErrorToException(e: HostCommand.LaunchBrowserSession.Error): Exception {
    return when (e) {
      is HostCommand.LaunchBrowserSession.Error.Failed    -> FailedToStartSessionException(e.message)
      is HostCommand.LaunchBrowserSession.Error.Cancelled -> SessionCancelledException(e.message)
    }
  }
}
