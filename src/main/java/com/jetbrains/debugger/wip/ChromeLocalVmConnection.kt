/*
 * Starts or reuses a local Chrome with a remote debugging port and attaches the debugger to one of
 * its pages. connect() reads a per-browser port stored in PropertiesComponent. If a VM answers on
 * that port within 500 ms, the running browser is reused. Otherwise a free port is stored and
 * Chrome is launched with a profile directory for that port. The channel handler and
 * processPageConnections share reusedExistingBrowserInstance and newPageRequested, which decide
 * whether to attach to an existing page, ask for a new blank tab, or poll until a tab appears. On
 * detach, a registry option decides whether to close the whole browser, only the tab, or nothing,
 * and a launched process may then be killed.
 */
package com.jetbrains.debugger.wip

import com.intellij.CommonBundle
import com.intellij.execution.CantRunException
import com.intellij.execution.CommandLineUtil
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.util.ExecUtil
import com.intellij.ide.BrowserUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.chrome.ChromeSettings
import com.intellij.ide.util.PropertiesComponent
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JSDebuggerCoroutineScopeHolder
import com.intellij.javascript.debugger.JSDebuggerUiUtil
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.Alarm
import com.intellij.util.PathUtil
import com.intellij.util.Url
import com.intellij.util.io.connectRetrying
import com.intellij.util.io.createDirectories
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugSession

import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion

import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.asPromise
import org.jetbrains.io.SimpleChannelInboundHandlerAdapter
import org.jetbrains.wip.MessagingLogger
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.browser.Close
import org.jetbrains.wip.protocol.debugger.SetSkipAllPauses
import org.jetbrains.wip.protocol.page.Reload
import com.intellij.openapi.diagnostic.logger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.concurrency.await
import org.jetbrains.concurrency.isMessageError
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.protocol.WipRequest

open class ChromeLocalVmConnection(
  url: Url?,
  val reloadReusedPage:Boolean = true,
  override val browser: WebBrowser,
  val session: XDebugSession,
) : WipLocalVmConnection(url) {
  /**
   * Set to true by connect() when a stored port exists, and reset by launchBrowserAndOpen. The
   * handler reads it to choose between attaching to an existing page and taking the new-tab path.
   */
  private var reusedExistingBrowserInstance = false
  /**
   * Becomes true once a blank tab has been asked for by PUT, or once a freshly launched browser is
   * being polled. It sends the handler into polling mode and makes processPageConnections look for
   * about:blank pages.
   */
  private var newPageRequested = false

  /**
   * Child of the project's debugger scope that runs the browser launch and detach work. dispose()
   * cancels it.
   */
  private val coroutineScope: CoroutineScope =
    JSDebuggerCoroutineScopeHolder.createChildScope(session.project, "Chrome VM Connection")

  /**
   * Written by launchBrowserAndOpen, which may run on a pooled thread or an event loop thread, and
   * read by the detach coroutine. It stays null when an existing browser was reused, so detach
   * then has no process to kill.
   */
  @Volatile
  private var processHandle: Deferred<KillableProcessHandler?>? = null

  fun connect() {
    val project = session.project
    val key = "js.chrome.debugger.port.${browser.id}"
    // -1 is the default for a missing key, and only a positive value counts as an earlier browser
    // instance.
    val localPort = PropertiesComponent.getInstance().getInt(key, -1)
    if (localPort > 0) {
      reusedExistingBrowserInstance = true
      val address = InetSocketAddress(InetAddress.getLoopbackAddress(), localPort)
      val result = AsyncPromise<WipVm>()
      // Holds the 500 ms fallback timer so the success callback can cancel it once the VM arrives.
      var f: ScheduledFuture<*>? = null
      result.onSuccess {
        f?.cancel(true)
        connectionSucceeded(it, address)
      }

      ApplicationManager.getApplication().executeOnPooledThread {
        // The connection attempt runs on a pooled thread rather than the caller's thread.
        val channel = createBootstrap(address, result).connectRetrying(address, 2).channel
        // A null channel means nothing listens on the stored port. Chrome is then relaunched on
        // the same port, which keeps the same profile directory.
        if (channel != null) {
          // Something listens but has not produced a VM within 500 ms. The channel is closed and
          // the browser is started on a fresh port.
          f = channel.eventLoop().schedule({
                                             // The VM may have come before this timer was kept in f (then nothing
                                             // cancelled it).
                                             if (Promises.isPending(result)) {
                                               channel.close()

                                               launchBrowserOnNewPortAndOpen(project)
                                             }
                                           }, 500, TimeUnit.MILLISECONDS)
        }
        else {
          launchBrowserAndOpen(localPort, project)
        }
      }
    }
    else {
      launchBrowserOnNewPortAndOpen(project)
    }
  }

  private fun launchBrowserOnNewPortAndOpen(project: Project) {
    val newPort = NetUtils.findAvailableSocketPort()
    val portKey = "js.chrome.debugger.port.${browser.id}"
    val oldPort = PropertiesComponent.getInstance().getInt(portKey, -1)
    if (oldPort > 0) {
      // Only logged when an earlier port is being replaced, for example when 9222 is stored and
      // the free port found is 9230.
      LOG.warn("Chrome debug port changed from $oldPort to $newPort.")
    }
    // Stored before launching so that the next connect() tries this port first.
    PropertiesComponent.getInstance().setValue(portKey, newPort, -1)
    launchBrowserAndOpen(newPort, project)
  }

  /**
   * Throws CantRunException when the browser path is missing, and AssertionError when the browser
   * has no ChromeSettings.
   */
  private fun launchBrowserAndOpen(remoteDebuggingPort: Int, project: Project) {
    val browserPath = PathUtil.toSystemDependentName(browser.path)
    if (browserPath == null) {
      throw CantRunException(IdeBundle.message("error.please.specify.path.to.web.browser", CommonBundle.settingsActionPath()))
    }

    val chromeSettings = browser.specificSettings as? ChromeSettings ?: throw AssertionError("Browser is not Chrome. Must be checked in Run configuration.")
    val parameters = ArrayList<String>()
    parameters.addAll(chromeSettings.additionalParameters)
    // User-supplied parameters come first, followed by the debugging port chosen for this launch.
    parameters.add("--remote-debugging-port=$remoteDebuggingPort")
    // Without a custom profile, each port gets its own user-data directory, so browsers on
    // different ports do not share a profile. The extra flags skip the first-run screens in that
    // new profile.
    if (!chromeSettings.isUseCustomProfile) {
      val userDataPath = getUserDataPath(remoteDebuggingPort)
      parameters.add("--user-data-dir=$userDataPath")
      parameters.add("--no-first-run")
      parameters.add("--disable-fre")
    }
    parameters.add("--no-default-browser-check")

    val command = GeneralCommandLine(BrowserUtil.getOpenBrowserCommand(browserPath, "about:blank", parameters, true))
      .withEnvironment(chromeSettings.environmentVariables)
    // Launching asynchronously keeps this method from blocking. The Deferred lets detachAndClose
    // wait for the process handle later.
    processHandle = coroutineScope.async(Dispatchers.IO + CoroutineName("Chrome process launcher"),
                                         block = LaunchBrowserProcess(command))

    // A freshly launched browser already shows about:blank, so the handler must not take the reuse
    // path.
    reusedExistingBrowserInstance = false
    val openPromise =
      open(InetSocketAddress(InetAddress.getLoopbackAddress(), remoteDebuggingPort))

    // The alarm is tied to this connection's lifetime. After 9 seconds, if opening is still
    // pending, it shows a warning with a help action and a try-another-port action. The warning
    // expires as soon as the open promise settles.
    Alarm(Alarm.ThreadToUse.SWING_THREAD, this).addRequest({
      if (Promises.isPending(openPromise)) {
        val notification = JSDebuggerUiUtil.NOTIFICATION_GROUP.createNotification(
          JSDebuggerBundle.message("js.debug.waiting.for.chrome.remote.debug.port", remoteDebuggingPort),
          NotificationType.WARNING
        )

        notification.addAction(ChromeUserDataHelpAction(JSDebuggerBundle.message("js.debug.waiting.for.chrome.remote.debug.port.more.info")))
        notification.addAction(TryAnotherPortAction(this, JSDebuggerBundle.message("js.debug.try.another.port")))

        notification.notify(project)
        openPromise.onProcessed {
          notification.expire()
        }
      }
    }, TimeUnit.SECONDS.toMillis(9))
  }

  override fun detachAndClose(): Promise<*> {
    val promise = coroutineScope.launch(CoroutineName("ChromeLocalVmConnection.detachAndClose")) {
      val rawTerminationPolicy = Registry.get("js.debugger.chrome.termination.policy").selectedOption
      // A missing or unknown option becomes null, which is handled the same way as DoNothing.
      val terminationPolicy = rawTerminationPolicy?.let {
        try {
          BrowserTerminationPolicy.valueOf(rawTerminationPolicy)
        }
        catch (e: IllegalArgumentException) {
          null
        }
      }

      val commandProcessor = vm?.commandProcessor
      when (terminationPolicy) {
        null, BrowserTerminationPolicy.DoNothing -> return@launch

        // WholeProcess asks the browser to close and then falls through to killing the launched
        // process. OnlyTab closes only the page and returns, so it never kills anything.
        BrowserTerminationPolicy.WholeProcess -> {
          if (commandProcessor != null) {
            commandProcessor.sendCloseRequest(Close(), "Error closing browser")
          }
        }
        BrowserTerminationPolicy.OnlyTab -> {
          if (commandProcessor != null) {
            commandProcessor.sendCloseRequest(org.jetbrains.wip.protocol.page.Close(), "Error closing browser")
          }
          return@launch
        }
      }

      // A null Deferred (a reused browser) or a null handle leaves nothing to kill.
      val processHandle = processHandle ?: return@launch
      val handle = processHandle.await() ?: return@launch
      val command = handle.commandLine
      if (command.startsWith(ExecUtil.getOpenCommandPath()) || command.startsWith(CommandLineUtil.getWinShellName())) {
        // the browser was started through the open command or a shell, there is no own process to kill
        return@launch
      }

      // A process that is already exiting is only logged, and no kill is attempted.
      if (handle.isProcessTerminating || handle.isProcessTerminated) {
        LOG.warn("Browser process exited before connection was closed. Exit code: ${handle.exitCode}, command: ${handle.commandLineForLog}")
      }
      else {
        handle.killProcess()
      }
    }

    // The base class detaches only after the coroutine has finished, including any close requests
    // and the kill.
    return promise.asPromise().thenAsync {
      super.detachAndClose()
    }
  }

  override fun shouldDisposeOnClose(): Boolean = false

  /**
   * The base class is disposed first, and then the coroutine scope is cancelled, which stops any
   * pending launch or detach work.
   */
  override fun dispose() {
    super.dispose()
    coroutineScope.cancel("ChromeLocalVmConnection disposed")
  }

  // a separate profile directory for each debug port
  private fun getUserDataPath(port: Int): String {
    // For example, port 9222 maps to chrome-profiles/chrome-user-data-9222 under the IDE system
    // directory. The directory is created on first use.
    val path = Paths.get(PathManager.getSystemPath(), "chrome-profiles", "chrome-user-data-${port}")
    if (!Files.exists(path)) {
      path.createDirectories()
    }
    return path.toAbsolutePath().toString()
  }

  override fun createChannelHandler(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): ChannelHandler {
    return object : SimpleChannelInboundHandlerAdapter<FullHttpResponse>() {
      /**
       * Captured when the handler is created. It limits the polling of a new tab to 5 seconds.
       */
      private val startTimeMillis = System.currentTimeMillis()

      override fun channelActive(context: ChannelHandlerContext) {
        super.channelActive(context)

        // The first request is sent as soon as the channel becomes active. Every later request is
        // triggered from messageReceived.
        sendGetJson(address, context, vmResult)
      }

      override fun messageReceived(context: ChannelHandlerContext, message: FullHttpResponse) {
        try {
          // This branch applies to a reused browser whose page list produced a connection. The
          // handler removes itself because no further HTTP polling is needed.
          if (reusedExistingBrowserInstance && connectToPage(context, address, message.content(), vmResult)) {
            context.pipeline().remove(this)

            // open in same browser tab
            if (reloadReusedPage && !newPageRequested) {
              vmResult.onSuccess { vm ->
                vm.addReadyListener {
                  // If the tab already shows the target URL, it is reloaded and the session's
                  // muted-breakpoint state is reapplied after the reload. Otherwise the tab
                  // navigates to the URL.
                  if (vm.currentUrl == url) {
                    vm.commandProcessor.send(Reload(true)).thenAsync {
                      vm.commandProcessor.send(SetSkipAllPauses(session.areBreakpointsMuted()))
                    }
                  }
                  else {
                    WipVmBootstrap(vm).navigate(url!!)
                  }
                }
              }
            }
          }
          else {
            // A freshly launched browser skips the PUT and goes straight to polling, because it
            // was started with about:blank.
            if (!reusedExistingBrowserInstance) {
              newPageRequested = true
            }

            if (newPageRequested) {
              // Polls every 100 ms until a page connects, or until 5 seconds have passed since the
              // handler was created. In both cases the handler is then removed.
              if (connectToPage(context, address, message.content(), vmResult) || (System.currentTimeMillis() - startTimeMillis >= 5000)) {
                context.pipeline().remove(this)
              }
              else {
                context.executor().schedule({ sendGetJson(address, context, vmResult) }, 100, TimeUnit.MILLISECONDS)
              }
            }
            else {
              // The browser opens a new tab only on a PUT request.
              val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.PUT, "/json/new?about:blank")
              request.headers().set(HttpHeaderNames.HOST, address.toHttpHeaderHostField())
              request.headers().set(HttpHeaderNames.ACCEPT, "*/*")
              // If the write fails, vmResult is rejected through the listener.
              val future = context.channel().writeAndFlush(request)
              future.addListener(RejectOnFailureListener(vmResult))

              // Set after sending, so the response to this PUT is handled by the polling branch
              // above.
              newPageRequested = true
            }
          }
        }
        catch (t: Throwable) {
          // Any failure while handling a response rejects the VM promise instead of leaving it
          // pending.
          vmResult.setError(t)
        }
      }

      override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
        // The error rejects the VM promise, and the channel is then closed.
        vmResult.setError(cause)
        context.close()
      }
    }
  }

  /**
   * Returns true when the page list was handled, whether a debugger was connected or an error was
   * set. Returns false when nothing matched, so the caller can keep waiting.
   */
  override fun processPageConnections(
    context: ChannelHandlerContext,
    debugMessageQueue: MessagingLogger?,
    pageConnections: List<PageConnection>,
    result: AsyncPromise<WipVm>
  ): Boolean {
    val runProfile = session.runProfile

    if (newPageRequested) {
      // Scanning runs from the end, so the last about:blank page in the list is chosen.
      for (i in pageConnections.indices.reversed()) {
        val pageConnection = pageConnections.get(i)
        if (pageConnection.url == "about:blank") {
          // A page without a websocket debugger URL has a debugger attached already. The result is
          // rejected, and true stops further polling.
          if (pageConnection.webSocketDebuggerUrl == null) {
            result.setError(JSDebuggerBundle.message("js.debug.another.debugger.attached"))
            return true
          }

          runProfile?.let {
            // remember the created tab so that later sessions can attach to it
            ApplicationManager.getApplication().getService(ChromeLocalConnectedTabsService::class.java).addTabToReuse(runProfile, pageConnection)
          }

          connectDebugger(pageConnection, context, result, debugMessageQueue)

          val url = url
          // With no target URL, the debugger stays attached to the blank page.
          if (url == null) {
            return true
          }

          result.onSuccess { vm ->
            vm.addReadyListener {
              val bootstrap = WipVmBootstrap(vm)
              bootstrap.navigate(url)
            }
          }
          // Returning true tells the caller the page list was handled here; false that no page was
          // found yet.
          return true
        }
      }

      // This fallback applies when the only page is titled React Native Debugger and it still has
      // a websocket URL.
      if (pageConnections.size == 1 && pageConnections.get(0).title == "React Native Debugger") {
        val pageConnection = pageConnections.get(0)
        if (pageConnection.webSocketDebuggerUrl != null) {
          connectDebugger(pageConnection, context, result, debugMessageQueue)
          return true
        }
      }
    }
    else if (runProfile != null) {
      // Without a new-tab request, only the tab remembered for this run profile is accepted,
      // matched by its id.
      for (pageConnection in pageConnections) {
        val tabId = pageConnection.id
        if (tabId == ApplicationManager.getApplication().getService(ChromeLocalConnectedTabsService::class.java).getTabToReuse(runProfile)?.id) {
          if (pageConnection.webSocketDebuggerUrl == null) {
            result.setError(JSDebuggerBundle.message("js.debug.another.debugger.attached"))
            return true
          }

          connectDebugger(pageConnection, context, result, debugMessageQueue)
          return true
        }
      }
    }
    return false
  }
}

private const val EMPTY_PAGE_URL = "about:blank"

const val CHROME_DEBUGGER_PORT_PROPERTY = "js.chrome.debugger.port"

/**
 * Bounds how long sendCloseRequest waits for a reply before logging a timeout.
 */
private val SESSION_SHUTDOWN_REQUEST_TIMEOUT = 5.toDuration(DurationUnit.SECONDS)
internal val LOG = logger<ChromeLocalVmConnection>()

/**
 * Returns null when the timeout expires before the promise settles.
 */
internal suspend fun <R> Promise<R>.awaitPromiseOrNull(timeout: Duration): R? =
  withTimeoutOrNull(timeout) { await() }

/**
 * Sends the request and waits for its reply with a timeout; a timeout or a message error is only logged.
 */
internal suspend fun WipCommandProcessor.sendCloseRequest(request: WipRequest<Unit>, errorMessage: String) {
  try {
    // A Unit reply yields a non-null value, so only a timeout reaches the warning.
    send(request).awaitPromiseOrNull(SESSION_SHUTDOWN_REQUEST_TIMEOUT) ?: LOG.warn("Request timeout ${request.methodName}")
  }
  catch (e: Exception) {
    // Errors other than protocol message errors are rethrown. Message errors are only logged
    // together with the caller's text.
    if (!e.isMessageError()) {
      throw e
    }
    LOG.warn(errorMessage, e)
  }
}

/**
 * Returns the enum matching the provided name if present, null otherwise.
 */
internal inline fun <reified T : Enum<T>> valueOfOrNull(value: String?): T? {
  // Null input returns null without attempting a lookup.
  if (value == null) return null

  return try {
    // enumValueOf matches the exact constant name and throws IllegalArgumentException for any
    // other string, which is caught below.
    enumValueOf<T>(value)
  }
  catch (e: IllegalArgumentException) {
    null
  }
}
