// Stand-in for the host platform: consoles (the process console prints each line it is given, prefixed "console: ")
// and the run tab layout (it keeps what it is given).
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.ui.layout.LayoutAttractionPolicy
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key
import com.intellij.ui.content.Content
import host.Host
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

class ConsoleViewContentType private constructor(val name: String,
                                                   val attributes: com.intellij.openapi.editor.markup.TextAttributes = com.intellij.openapi.editor.markup.TextAttributes(null, java.awt.Font.PLAIN)) {
  override fun toString() = name

  companion object {
    private val registered = java.util.concurrent.ConcurrentHashMap<Key<*>, ConsoleViewContentType>()

    @JvmStatic
    fun getRegisteredTypes(): Collection<ConsoleViewContentType> = registered.values

    /** Gives the output of a key (a process's output type or a registered key) its own content type. */
    @JvmStatic
    fun registerNewConsoleViewType(key: Key<*>, attributesKey: com.intellij.openapi.editor.colors.TextAttributesKey) {
      registered[key] = ConsoleViewContentType(key.toString(), attributesKey.defaultAttributes ?: com.intellij.openapi.editor.markup.TextAttributes(null, java.awt.Font.PLAIN))
    }

    /**
     * Only a registered key and STDERR get their own type here; the platform also gives SYSTEM
     * output the SYSTEM_OUTPUT type.
     */
    @JvmStatic
    fun getConsoleViewType(key: Key<*>): ConsoleViewContentType =
      registered[key] ?: if (key == com.intellij.execution.process.ProcessOutputTypes.STDERR) ERROR_OUTPUT else NORMAL_OUTPUT

    @JvmField val NORMAL_OUTPUT = ConsoleViewContentType("NORMAL_OUTPUT")
    @JvmField val ERROR_OUTPUT = ConsoleViewContentType("ERROR_OUTPUT", com.intellij.openapi.editor.markup.TextAttributes(java.awt.Color.RED, java.awt.Font.PLAIN))
    @JvmField val SYSTEM_OUTPUT = ConsoleViewContentType("SYSTEM_OUTPUT")
    @JvmField val USER_INPUT = ConsoleViewContentType("USER_INPUT")
    @JvmField val LOG_ERROR_OUTPUT = ConsoleViewContentType("LOG_ERROR_OUTPUT", com.intellij.openapi.editor.markup.TextAttributes(java.awt.Color.RED, java.awt.Font.PLAIN))
    @JvmField val LOG_WARNING_OUTPUT = ConsoleViewContentType("LOG_WARNING_OUTPUT", com.intellij.openapi.editor.markup.TextAttributes(java.awt.Color.ORANGE, java.awt.Font.PLAIN))
    @JvmField val LOG_INFO_OUTPUT = ConsoleViewContentType("LOG_INFO_OUTPUT")
    @JvmField val LOG_DEBUG_OUTPUT = ConsoleViewContentType("LOG_DEBUG_OUTPUT")
  }
}

/** A console that prints each complete line it is given. */
open class ConsoleViewImpl(private val prefix: String = "console") : ConsoleView {
  private val panel: JComponent by lazy { JPanel() }
  private val line = StringBuilder()
  private var printed = 0

  override fun getComponent(): JComponent = panel

  override fun getContentSize(): Int = printed

  /**
   * Filters are dropped in this stub; the platform console runs them over printed lines, for
   * hyperlinks and the like.
   */
  override fun addMessageFilter(filter: com.intellij.execution.filters.Filter) {}

  override fun dispose() {}

  override fun print(text: String, contentType: ConsoleViewContentType) = synchronized(line) {
    printed += text.length
    line.append(text)
    var end = line.indexOf("\n")
    while (end >= 0) {
      Host.log("$prefix: ${line.substring(0, end)}")
      line.delete(0, end + 1)
      end = line.indexOf("\n")
    }
  }

  override fun attachToProcess(processHandler: ProcessHandler) {
    processHandler.addProcessListener(object : ProcessListener {
      // All output prints as NORMAL_OUTPUT here, stderr too; the platform console picks the
      // content type from the output type.
      override fun onTextAvailable(text: String, outputType: Key<*>) = print(text, ConsoleViewContentType.NORMAL_OUTPUT)
    })
  }

  override fun clear() = synchronized(line) { line.setLength(0) }
}

interface LayoutStateDefaults {
  fun initTabDefaults(id: Int, text: String?, icon: Icon?): LayoutStateDefaults
  fun initContentAttraction(contentId: String, condition: String, policy: LayoutAttractionPolicy): LayoutStateDefaults
}

/** The run tab's layout; it keeps the contents it is given, with their ids. */
class RunnerLayoutUi : LayoutStateDefaults {
  val contents = ArrayList<Content>()
  val contentManager = com.intellij.ui.content.ContentManager(contents)
  val defaults: LayoutStateDefaults get() = this
  private val contentIds = java.util.WeakHashMap<Content, String>()

  fun createContent(contentId: String, component: JComponent, displayName: String, icon: Icon?, toFocus: JComponent?): Content =
    Content(displayName, component, icon).also { contentIds[it] = contentId }

  fun createContent(contentId: String, component: com.intellij.openapi.ui.ComponentWithActions, displayName: String, icon: Icon?,
                    toFocus: JComponent?): Content = createContent(contentId, component.component, displayName, icon, toFocus)

  fun findContent(contentId: String): Content? = contents.firstOrNull { contentIds[it] == contentId }

  /** Selects the content and focuses it (nothing to show headless): done at once. */
  fun selectAndFocus(content: Content, requestFocus: Boolean, forced: Boolean) = com.intellij.openapi.util.ActionCallback()

  fun addContent(content: Content, defaultTabId: Int, defaultPlace: PlaceInGrid, defaultIsMinimized: Boolean): Content = content.also { contents += it }

  /**
   * Ignored in this stub, as is initContentAttraction; the platform layout applies both to its
   * tabs.
   */
  override fun initTabDefaults(id: Int, text: String?, icon: Icon?) = this

  override fun initContentAttraction(contentId: String, condition: String, policy: LayoutAttractionPolicy) = this
}
