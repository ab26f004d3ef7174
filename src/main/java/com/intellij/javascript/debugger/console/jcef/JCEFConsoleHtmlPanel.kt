/*
 * Hosts a debugger web console page in an embedded Chromium browser and passes calls between
 * Kotlin and the page script in both directions. Calls into the page are built as script strings
 * with Gson-encoded arguments, while calls out of the page arrive through JS queries whose
 * handlers decode a JSON array of strings. A load handler marks the page ready once loading stops
 * on the URL last given to load, then runs the init handler and any queued tasks a single time.
 * Calls that expect a result park their callback under a numbered id until the page sends that id
 * back.
 */
package com.intellij.javascript.debugger.console.jcef

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.javascript.debugger.console.ConsoleHtmlPanel
import com.intellij.javascript.debugger.console.JSBridge
import com.intellij.javascript.debugger.console.ResourcesStaticServer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AppUIUtil
import com.intellij.ui.jcef.JBCefBrowserBase
import com.intellij.ui.jcef.JBCefJSQuery
import com.intellij.ui.jcef.JCEFHtmlPanel
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter
import java.awt.Color
import java.awt.event.KeyListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class JCEFConsoleHtmlPanel : JCEFHtmlPanel(true, null, ResourcesStaticServer.getMainUrl()), ConsoleHtmlPanel {

  companion object {

    private val LOG = Logger.getInstance(JCEFConsoleHtmlPanel::class.java)

    val gson: Gson = GsonBuilder().create()

  }

  private val cefLoadHandler: CefLoadHandler
  /**
   * Reset by load and set only by pageInit; decides whether runWhenPageReady runs its work now or
   * queues it.
   */
  private var pageLoaded = false
  private var pageUrl: String? = null
  /**
   * Filled by runWhenPageReady before the page is ready, then drained and cleared in pageInit.
   */
  private val tasks: MutableList<Runnable> = ArrayList()
  private var initHandler: (() -> Unit)? = null

  private val navigateQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val expandQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val highlightQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val hideHighlightQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val updateStickToEndQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val nodeLinkClickQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val logQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val messageNodeQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val collapseQuery = JBCefJSQuery.create(this as JBCefBrowserBase)
  private val executeQuery = JBCefJSQuery.create(this as JBCefBrowserBase)

  /**
   * Keyed by ids from executeQueryId, so concurrent callJS calls with callbacks each get their own
   * entry.
   */
  private val executeCallbackMap = ConcurrentHashMap<Int, ((String) -> Unit)>()
  private val executeQueryId = AtomicInteger(0)

  init {
    cefLoadHandler = object : CefLoadHandlerAdapter() {

      override fun onLoadError(browser: CefBrowser?,
                               frame: CefFrame?,
                               errorCode: CefLoadHandler.ErrorCode?,
                               errorText: String?,
                               failedUrl: String?) {
        LOG.warn("Failed to load $failedUrl\nErr $errorCode: $errorText")
      }

      override fun onLoadingStateChange(browser: CefBrowser?, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
        if (!isLoading) {
          // Only the URL most recently passed to load triggers init, so a load that ends on any
          // other URL leaves pageLoaded false.
          if (browser?.url == pageUrl) {
            pageInit()
          }
        }
      }

    }
    executeQuery.addHandler {
      // Decodes the [id, result] pair built in callJS; removing the entry means each id fires its
      // callback at most once, always on the EDT.
      val args = gson.fromJson(it, Array<String>::class.java)
      val callback = executeCallbackMap.remove(args[0].toInt())
      callback?.let {
        AppUIUtil.invokeOnEdt {
          it(args[1])
        }
      }
      // Returning null sends no response back to the page.
      null
    }
    jbCefClient.addLoadHandler(cefLoadHandler, cefBrowser)
  }

  override fun load(mainUrl: String) {
    pageLoaded = false
    pageUrl = mainUrl
    super.loadURL(mainUrl)
  }

  override fun executeScript(s: String): Any? {
    // The script runs asynchronously, so no value comes back here; results reach Kotlin only
    // through the callback form of callJS.
    cefBrowser.executeJavaScript(s, cefBrowser.url, 0)
    return null
  }

  override fun runWhenPageReady(runnable: () -> Unit) {
    if (pageLoaded) {
      runnable()
    }
    else {
      tasks.add(Runnable { runnable() })
    }
  }

  override fun callJS(method: String, vararg args: Any) {
    // For args (1, "a") this yields ...[1,"a"], so the page receives
    // WebConsole.instance().m(...[1,"a"]) with the array spread into positional arguments; with no
    // args the call is m().
    val jsArgs = if (args.isEmpty()) "" else "..." + gson.toJson(args)
    executeScript("WebConsole.instance().$method($jsArgs);")
  }

  override fun callJS(method: String, args: Array<Any>, callback: (String) -> Unit) {
    val jsArgs = if (args.isEmpty()) "" else "..." + gson.toJson(args)
    val id = executeQueryId.incrementAndGet()
    executeCallbackMap[id] = callback
    // The function wrapper keeps _res local; for id 3 the injected query sends JSON.stringify([3,
    // _res]) back to the executeQuery handler.
    executeScript("(function () { let _res = WebConsole.instance().$method($jsArgs);" +
                  executeQuery.inject("JSON.stringify([$id, _res]) ") + "})()")
  }

  override fun runRequestsBatch(batch: List<Pair<String, Array<out Any>>>) {
    try {
      // The whole batch goes to the page as one array in a single script, and Gson writes each
      // Pair as an object with first and second fields.
      executeScript("window.processRequests(${gson.toJson(batch)})")
    }
    catch (e: Exception) {
      LOG.error(e)
    }
  }

  override fun addKeyListener(keyListener: KeyListener) {
    cefBrowser.uiComponent.addKeyListener(keyListener)
  }

  override fun removeKeyListener(keyListener: KeyListener) {
    cefBrowser.uiComponent.removeKeyListener(keyListener)
  }

  override fun onInit(function: () -> Unit) {
    initHandler = function
  }

  private fun pageInit() {
    // The guard keeps init to one run even when loading stops more than once on the same URL.
    if (!pageLoaded) {
      pageLoaded = true
      LOG.info("WebConsole page loaded")
      // The init handler runs before any queued task.
      initHandler?.invoke()
      for (task in tasks) {
        task.run()
      }
      tasks.clear()
      LOG.info("initialization complete")
    }
  }

  override fun setBridge(jsBridge: JSBridge) {
    val sb = StringBuilder()
    sb.append("window.JSBridge = {")
    // Arguments arrive as strings, so ids are parsed with toInt, which throws on text that is not
    // a number.
    bindMethod("navigate", sb, navigateQuery) { args -> jsBridge.navigate(args[0].toInt()) }
    bindMethod("expand", sb, expandQuery) { args -> jsBridge.expand(args[0].toInt(), args[1].toInt()) }
    bindMethod("highlight", sb, highlightQuery) { args -> jsBridge.highlight(args[0].toInt()) }
    bindMethod("hideHighlight", sb, hideHighlightQuery) { args -> jsBridge.hideHighlight(args[0].toInt()) }
    bindMethod("collapse", sb, collapseQuery) { args -> jsBridge.collapse(args[0].toInt()) }
    bindMethod("messageNodeCallback", sb, messageNodeQuery) { args -> jsBridge.messageNodeCallback(args[0].toInt()) }
    bindMethod("updateStickToEnd", sb, updateStickToEndQuery) { args -> jsBridge.updateStickToEnd(args[0].toBoolean()) }
    bindMethod("nodeLinkClick", sb, nodeLinkClickQuery) { args -> jsBridge.nodeLinkClick(args[0].toInt()) }
    bindMethod("log", sb, logQuery) { args -> jsBridge.log(args[0]) }
    sb.append("};")
    // Defines window.JSBridge only in the document that is current now; load does not call this
    // again for a new page.
    cefBrowser.executeJavaScript(sb.toString(), cefBrowser.url, 0)
  }

  private fun bindMethod(name: String, sb: StringBuilder, query: JBCefJSQuery, invoke: (Array<String>) -> Unit) {
    // For "navigate" this appends navigate : function() {...}, which sends every call argument as
    // a JSON array; the trailing comma is legal in a JS object literal.
    val jsFun = "$name : function() {${query.inject("JSON.stringify([...arguments])")}},"
    sb.append(jsFun)
    query.addHandler {
      val args = gson.fromJson(it, Array<String>::class.java)
      invoke(args)
      null
    }
    // Ties the query's lifetime to the panel, so it is disposed together with it.
    Disposer.register(this, query)
  }

  override fun setBackground(background: Color) {
    // intentionally ignored
  }

  override fun dispose() {
    super.dispose()
    jbCefClient.removeLoadHandler(cefLoadHandler, cefBrowser)
    // Dropping the handler and the queued tasks releases the lambdas they hold.
    initHandler = null
    tasks.clear()
  }

}
