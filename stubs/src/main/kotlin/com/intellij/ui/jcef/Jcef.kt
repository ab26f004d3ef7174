// Stand-in for the host platform: the embedded browser (JCEF), headless. It fetches the page it loads from its URL (the
// built-in web server), then reports it loaded; it runs no JavaScript: it keeps each script the IDE runs in the page
// (the launcher prints them), and the launcher or a test calls the page's JS queries as the page would ("page -> ...").
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import host.Host
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JPanel
import org.cef.browser.CefBrowser
import org.cef.handler.CefLoadHandler

class JBCefClient {
  internal val loadHandlers = CopyOnWriteArrayList<CefLoadHandler>()

  fun addLoadHandler(handler: CefLoadHandler, browser: CefBrowser) {
    loadHandlers += handler
  }

  fun removeLoadHandler(handler: CefLoadHandler, browser: CefBrowser) {
    loadHandlers -= handler
  }
}

open class JBCefBrowserBase : Disposable {
  val jbCefClient = JBCefClient()
  val cefBrowser: CefBrowser = CefBrowser(this)
  val component: JComponent = BrowserComponent(this)
  internal val queries = CopyOnWriteArrayList<JBCefJSQuery>()
  /** The scripts run in the page, in order. */
  val executedScripts: MutableList<String> = CopyOnWriteArrayList()

  /** Fetches the page; once it came, the load handlers hear that loading stopped. */
  open fun loadURL(url: String) {
    cefBrowser.url = url
    Thread {
      val status = try {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(url)).GET().build(), HttpResponse.BodyHandlers.ofString()).statusCode()
      }
      catch (e: Exception) {
        -1
      }
      ApplicationManager.getApplication().invokeLater {
        if (status == 200) jbCefClient.loadHandlers.forEach { it.onLoadingStateChange(cefBrowser, false, false, false) }
        else jbCefClient.loadHandlers.forEach { it.onLoadError(cefBrowser, null, CefLoadHandler.ErrorCode.ERR_FAILED, "status $status", url) }
      }
    }.start()
  }

  fun executedScript(script: String) {
    executedScripts += script
  }

  /** The page calls a function of `window.JSBridge` (or answers a call) with these arguments. */
  fun callQuery(name: String, argumentsJson: String): Boolean {
    val function = Regex("""(\w+) : function\(\) \{cefQuery_(\d+)""").findAll(executedScripts.joinToString("\n"))
                     .firstOrNull { it.groupValues[1] == name }?.groupValues?.get(2)?.toInt() ?: return false
    Host.log("page -> $name $argumentsJson")
    // Handler responses are dropped here; the platform sends them back to the page's callbacks.
    queries.first { it.id == function }.handlers.forEach { it(argumentsJson) }
    return true
  }

  /**
   * Only logs, unlike the platform, which opens a DevTools window.
   */
  open fun openDevtools() {
    Host.log("DevTools opened")
  }

  /**
   * Releases nothing here, unlike the platform, which closes the browser.
   */
  override fun dispose() {}
}

/** The browser's component: the panel it draws in. */
class BrowserComponent(val browser: JBCefBrowserBase) : JPanel()

open class JCEFHtmlPanel(isOffScreenRendering: Boolean, client: JBCefClient?, url: String?) : JBCefBrowserBase()

class JBCefJSQuery private constructor(val id: Int, private val browser: JBCefBrowserBase) : Disposable {
  internal val handlers = CopyOnWriteArrayList<(String) -> Response?>()

  class Response(val response: String?)

  fun addHandler(handler: (String) -> Response?) {
    handlers += handler
  }

  /** The script that sends the query its argument from the page. */
  fun inject(queryResult: String): String = "cefQuery_$id($queryResult);"

  override fun dispose() {
    browser.queries -= this
  }

  companion object {
    private val ids = AtomicInteger()

    @JvmStatic
    fun create(browser: JBCefBrowserBase): JBCefJSQuery = JBCefJSQuery(ids.incrementAndGet(), browser).also { browser.queries += it }
  }
}
