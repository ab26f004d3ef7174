/*
 * Owns one page panel and sends it all printing as named requests with arguments. Each printed
 * entity is kept by id, so the page's callbacks find it again, and clear and dispose drop those
 * entities and the static server's caches. A deferred entity is sent as its placeholder and is
 * redrawn later. Expanding a node loads its children in its debugger tree and sends them back as
 * new entities.
 */
package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.jcef.JCEFConsoleHtmlPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTreeListener
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import java.awt.event.KeyListener
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CompletableDeferred

private val LOG = logger<WebConsoleHistoryView>()

/**
 * The web console's history: a page (an embedded browser) that draws the messages. What the builders print goes to
 * the page as requests (`window.processRequests`), a batch at a time; the page calls back through the JS bridge
 * (a link clicked, a value's tree expanded, the stick-to-end state).
 */
internal class WebConsoleHistoryView(private val debugProcess: JavaScriptDebugProcess<*>, private val settings: WebConsoleViewSettings)
  : MessagePrinter, HistoryViewNavigator, JSBridge, Disposable {
  private val panel: ConsoleHtmlPanel = JCEFConsoleHtmlPanel()
  // Every entity sent to the page, including expanded children, by id. Callbacks look them up here
  // and ignore unknown ids or entities of the wrong kind.
  private val entities = ConcurrentHashMap<Int, PrintableEntity>()
  private val icons = ConcurrentHashMap<String, Icon>()
  // Non-null only while runInBatch's block runs; request then appends to it instead of sending at
  // once.
  private var batch: MutableList<Pair<String, Array<out Any>>>? = null

  // The page reports it through updateStickToEnd; while it is true, each non-empty batch ends with
  // scrollToEnd.
  @Volatile
  override var isStickToEnd: Boolean = true

  val component: JComponent = (panel as? com.intellij.ui.jcef.JCEFHtmlPanel)?.component ?: JPanel()

  // The onInit callback is registered before load, so it is in place when the page starts; it
  // wires the bridge and sends the first styles.
  init {
    panel.onInit {
      panel.setBridge(this)
      panel.callJS("setStyles", styles())
    }
    panel.load(ResourcesStaticServer.getMainUrl())
  }

  // Builds CSS from the global editor scheme, the console font's metrics on this component and the
  // filter settings.
  private fun styles(): String {
    val scheme = EditorColorsManager.getInstance().globalScheme
    return convertIDEStylesToCss("console", scheme, component.getFontMetrics(scheme.getFont(EditorFontType.CONSOLE_PLAIN)), settings)
  }

  // Outside a batch, each call goes to the page as its own one-element batch once the page is
  // ready; inside runInBatch it is only queued.
  private fun request(method: String, vararg args: Any) {
    val current = batch
    if (current != null) {
      current += method to args
    }
    else {
      val single = listOf<Pair<String, Array<out Any>>>(method to args)
      panel.runWhenPageReady { panel.runRequestsBatch(single) }
    }
  }

  // The finally clears batch and sends what was queued even when block throws; an empty batch
  // sends nothing, not even scrollToEnd. E.g. a startMessage and one print in the block reach the
  // page as a list of three requests while stick-to-end is on.
  override fun runInBatch(block: () -> Unit) {
    val current = ArrayList<Pair<String, Array<out Any>>>()
    batch = current
    try {
      block()
    }
    finally {
      batch = null
      if (current.isNotEmpty()) {
        if (isStickToEnd) current += "scrollToEnd" to emptyArray()
        panel.runWhenPageReady { panel.runRequestsBatch(current) }
      }
    }
  }

  override fun startMessage(type: MessageType, level: String, source: String) = request("startMessage", type.name, level, source)

  override fun startGroup(groupName: String, collapsed: Boolean) = request("startGroup", groupName, collapsed)

  override fun endGroup() = request("endGroup")

  override fun startTrace() = request("startTrace")

  override fun endTrace() = request("endTrace")

  override fun increaseLastMessageRepeatCount() = request("increaseLastMessageRepeatCount")

  override fun print(entity: PrintableEntity) {
    // an object's tree is drawn as its placeholder until its presentation is in, then the page updates it
    val shown = (entity as? DeferredEntity)?.placeholder ?: entity
    // Stored before sending, so a callback for this id finds the entity as soon as the page has
    // it.
    entities[shown.id] = shown
    request("print", shown.getJSType(), shown.getJSProps())
    if (entity is DeferredEntity) {
      // When the promise gives a PrintableEntity, that entity takes the placeholder's id in the
      // map and the page redraws that id on the UI thread; any other result leaves the placeholder
      // shown.
      entity.promise.onSuccess { loaded ->
        val replacement = loaded as? PrintableEntity ?: return@onSuccess
        entities[shown.id] = replacement
        ApplicationManager.getApplication().invokeLater {
          request("update", shown.id, replacement.getJSType(), replacement.getJSProps())
        }
      }
    }
  }

  // Ids are not reset: they come from a counter shared by all entities, so entities printed after
  // a clear still get new ids.
  override fun clear() {
    entities.clear()
    icons.clear()
    ResourcesStaticServer.clearConsoleCaches(this)
    request("clear")
  }

  override fun scrollToEnd() = request("scrollToEnd")

  // Suspends until the page answers through the callback; parsing is strict, so only "true" or
  // "false" give a Boolean and any other text gives null.
  override suspend fun findText(text: String, caseSensitive: Boolean): Boolean? {
    val result = CompletableDeferred<String>()
    panel.runWhenPageReady { panel.callJS("findText", arrayOf(text, caseSensitive)) { result.complete(it) } }
    return result.await().toBooleanStrictOrNull()
  }

  // Sent through callJS directly, so it is neither batched nor held until the page is ready.
  override fun selectPrevFindItem() = panel.callJS("selectPrevFindItem")

  override fun selectNextFindItem() = panel.callJS("selectNextFindItem")

  // The new flags reach the page only through the rebuilt styles; nothing is reprinted.
  fun updateFromFilterSettingsUI(form: WebConsoleFilterForm) {
    form.apply(settings)
    panel.callJS("setStyles", styles())
  }

  fun resetAllFilters() {
    for (show in listOf(settings::showErrors, settings::showWarnings, settings::showInfo, settings::showLog, settings::showDebug, settings::showNetwork)) {
      show.set(true)
    }
    panel.callJS("setStyles", styles())
  }

  fun openDevtools() {
    (panel as? com.intellij.ui.jcef.JCEFHtmlPanel)?.openDevtools()
  }

  fun getCachedIcon(id: String): Icon? = icons[id]

  fun addKeyListener(keyListener: KeyListener) = panel.addKeyListener(keyListener)

  fun removeKeyListener(keyListener: KeyListener) = panel.removeKeyListener(keyListener)

  override fun dispose() {
    ResourcesStaticServer.clearConsoleCaches(this)
    panel.dispose()
  }

  // the page's callbacks

  override fun navigate(id: Int) {
    val link = entities[id] as? HyperLink ?: return
    ApplicationManager.getApplication().invokeLater { link.hyperlink?.navigate(debugProcess.session.project) }
  }

  /** Loads the children of a value's node and sends them to the page with the callback id it gave. */
  override fun expand(id: Int, callbackId: Int) {
    val node: XDebuggerTreeNode = when (val entity = entities[id]) {
      is DeferredEntity -> entity.placeholder.root
      is TreeRoot -> entity.root
      is Variable -> entity.variable
      else -> return
    }
    // The listener waits for the last batch of children, removes itself, then sends every child
    // loaded so far, not only that batch.
    node.tree.addTreeListener(object : XDebuggerTreeListener {
      override fun childrenLoaded(node: XDebuggerTreeNode, children: List<XValueNodeImpl>, last: Boolean) {
        if (!last) return
        node.tree.removeTreeListener(this)
        // Each child becomes a Variable named by its value node's name (by its text for other
        // nodes), stored so it can be expanded in turn.
        val printed = node.loadedChildren.map { child ->
          val variable = Variable((child as? XValueNodeImpl)?.name ?: child.text.toString(), com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT, child,
                                  SimpleColoredText(child.text.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES))
          entities[variable.id] = variable
          mapOf("type" to variable.getJSType(), "props" to variable.getJSProps())
        }
        request("addChildren", id, callbackId, printed)
      }
    })
    // Started only after the listener is added, so the loaded event is not missed.
    node.startComputingChildren()
  }

  override fun collapse(id: Int) {}

  override fun highlight(id: Int) {
    val node = entities[id] as? DOMNode ?: return
    node.provider.highlight(node.presentation)
  }

  override fun hideHighlight(id: Int) {
    val node = entities[id] as? DOMNode ?: return
    node.provider.hideHighlight(node.presentation)
  }

  override fun messageNodeCallback(id: Int) {
    ((entities[id] as? Variable)?.variable as? com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode)?.link?.onClick(null)
  }

  override fun updateStickToEnd(stickToEnd: Boolean) {
    isStickToEnd = stickToEnd
  }

  override fun nodeLinkClick(id: Int) {
    (entities[id] as? Variable)?.variable?.link?.onClick(null)
  }

  override fun log(text: String?) {
    LOG.info("WebConsole: $text")
  }
}
