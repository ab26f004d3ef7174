/*
 * Builds a debugger console panel that shows a history view in the centre and a one-line input
 * editor, with a prompt icon, docked at the bottom. Printed text, hyperlinks and echoed user input
 * are not written to the history directly: each becomes a task submitted to ConsolePrinter on the
 * coroutine scope, aimed at the debug process's active or main VM. Keys typed into the history
 * view are forwarded to the input editor, and editor colour-scheme changes repaint the background,
 * border and icon. Disposal closes the console's file tab, if open, and cancels the coroutine
 * scope, so queued print work stops with the view. Many LanguageConsoleView members are
 * unsupported and throw UnsupportedOperationException.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ExecutionBundle
import com.intellij.execution.console.ConsoleExecutionEditor
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.HighlighterFactory
import com.intellij.idea.ActionsBundle
import com.intellij.injected.editor.EditorWindow
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.border.CustomLineBorder
import com.intellij.util.DocumentUtil
import com.intellij.util.IconUtil
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value

internal class WebConsoleView(
  private val coroutineScope: CoroutineScope,
  private val helper: LanguageConsoleImpl.Helper,
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val settings: WebConsoleViewSettings,
  private val historyView: WebConsoleHistoryView,
  private val consolePrinter: ConsolePrinter,
) : JPanel(BorderLayout()), LanguageConsoleView {
  /**
   * The history view doubles as the message printer, so `printer` and `historyView` are the same
   * object.
   */
  internal val printer: MessagePrinter = historyView
  private val consoleExecutionEditor = ConsoleExecutionEditor(helper)
  private val executionPanel = JPanel(BorderLayout())

  /**
   * Forwards characters typed while the history view has focus to the input editor, but only while
   * the input panel is visible. The focus move is deferred until focus settles, yet the key is
   * processed at once, so the typed character still lands in the editor.
   */
  private val keyListener: KeyAdapter = object : KeyAdapter() {
    override fun keyTyped(event: KeyEvent?) {
      if (isConsoleEditorEnabled) {
        if (UIUtil.isReallyTypedEvent(event!!)) {
          IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
            IdeFocusManager.getGlobalInstance().requestFocus(consoleExecutionEditor.editor.contentComponent, true)
          }
          consoleExecutionEditor.editor.processKeyTyped(event)
        }
      }
    }
  }

  /**
   * Replaces any previous header at NORTH, and null just removes it. The old header is removed
   * through `field` before `field` is reassigned, and revalidate/repaint make the layout change
   * show up.
   */
  internal var headerComponent: Component? = null
    set(header) {
      field?.let {
        remove(it)
      }

      if (header != null) {
        add(header, BorderLayout.NORTH)
      }
      revalidate()
      repaint()
      field = header
    }

  /**
   * Holds at most one open search: SearchAction creates a session only while this is null, and
   * searchSessionStopped clears it.
   */
  private var searchSession: WebConsoleSearchSession? = null
  var domPresentationProvider: DOMPresentationProvider? = null
    private set
  /**
   * Volatile because dispose sets it while doClear reads it inside a coroutine on the EDT.
   */
  @Volatile
  private var disposed = false

  /**
   * Recomputed on every read, so the same getter gives a light or dark gray after a theme switch.
   */
  private val borderColor
    get() = if (JBColor.isBright()) Gray._240 else Gray._58


  init {
    // Helper setup runs before initComponent, so the editor is configured before its component is
    // built.
    helper.setupEditor(consoleExecutionEditor.editor)

    consoleExecutionEditor.initComponent()
    consoleExecutionEditor.prompt = null
    consoleExecutionEditor.editor.gutter.closeAllAnnotations()

    add(historyView.component, BorderLayout.CENTER)
    add(executionPanel, BorderLayout.SOUTH)

    executionPanel.add(consoleExecutionEditor.component)
    // The icon starts with the input editor's scheme and is kept current by the colours listener
    // below.
    val iconHolder = IconHolder(AllIcons.Debugger.PromptInput, consoleExecutionEditor.currentEditor.colorsScheme)
    executionPanel.add(iconHolder, BorderLayout.WEST)
    executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)

    setBackground(EditorColorsManager.getInstance().globalScheme.defaultBackground)

    // Connecting with `this` as parent disposable ends the subscription when the view is disposed.
    // A null scheme falls back to the global scheme.
    project.messageBus.connect(this).subscribe<EditorColorsListener>(EditorColorsManager.TOPIC, EditorColorsListener { scheme ->
      val colorsScheme = scheme ?: EditorColorsManager.getInstance().globalScheme
      setBackground(colorsScheme.defaultBackground)

      iconHolder.updateScheme(colorsScheme)
      // CustomLineBorder keeps the colour it was built with, so a new border is made to pick up
      // the recomputed borderColor.
      executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)
    })

    historyView.addKeyListener(keyListener)
    // Child disposables: disposing this view also disposes the input editor and the history view.
    Disposer.register(this, consoleExecutionEditor)
    Disposer.register(this, historyView)
  }

  /**
   * Marks the view disposed first, so pending clears become no-ops, then detaches the history view
   * and closes the console file's editor tab, touching FileEditorManager only while the project is
   * open. Cancelling the scope last stops outstanding print and clear coroutines.
   */
  override fun dispose() {
    disposed = true
    historyView.removeKeyListener(keyListener)
    remove(historyView.component)
    if (helper.project.isOpen) {
      val editorManager = FileEditorManager.getInstance(helper.project)
      if (editorManager.isFileOpen(helper.virtualFile)) {
        editorManager.closeFile(helper.virtualFile)
      }
    }
    coroutineScope.cancel("WebConsoleView disposed")
  }

  /**
   * The form starts from the stored settings. Each edit is pushed to the history view right away,
   * and a reset clears the history view's filters and then reloads the form from settings.
   */
  private fun showFiltersPopup() {
    val filterForm = WebConsoleFilterForm()
    filterForm.reset(settings)
    filterForm.addListener(object : WebConsoleFilterForm.FilterListener {
      override fun filtersChanged() {
        historyView.updateFromFilterSettingsUI(filterForm)
      }

      override fun filtersResetRequested() {
        historyView.resetAllFilters()
        filterForm.reset(settings)
      }
    })
    createAndShowPopup(JSDebuggerBundle.message("js.console.filter.title"), filterForm.mainPanel as JPanel)
  }

  /**
   * Anchors the popup at the screen position of the panel's visible top-left corner. For example,
   * a panel at screen (100, 200) with visibleRect at (0, 30) shows the popup at (100, 230).
   */
  private fun createAndShowPopup(@NlsContexts.PopupTitle title: String, jPanel: JPanel) {
    val visibleRect = component.visibleRect
    val topLeft = Point(component.locationOnScreen.x + visibleRect.x, component.locationOnScreen.y + visibleRect.y)
    JBPopupFactory.getInstance().createComponentPopupBuilder(jPanel, null)
      .setProject(project)
      .setTitle(title)
      .setMovable(true)
      .setRequestFocus(true)
      .createPopup()
      .show(RelativePoint.fromScreen(topLeft))
  }

  /**
   * Echoes the whole input document into the history with highlighting and returns the text read
   * before any clearing. The clear runs undo-transparently, so it adds no undo step, and the
   * scroll is launched on the EDT.
   */
  fun printInputFromExecutionEditor(scrollToEnd: Boolean = true, clearInputEditor: Boolean = true): String {
    val editor = currentEditor
    val document = editor.document
    val text = document.text
    val range = TextRange(0, document.textLength)
    printUserInputWithHighlighting(project, editor, range)
    if (clearInputEditor) {
      DocumentUtil.writeInRunUndoTransparentAction {
        editor.document.deleteString(0, document.textLength)
      }
    }
    if (scrollToEnd) {
      coroutineScope.launch(Dispatchers.EDT) {
        historyView.scrollToEnd()
      }
    }
    return text
  }

  /**
   * Must run on the EDT because it reads the editor document and highlighter. The text is captured
   * synchronously and returned at once, while printing happens later in a coroutine as a
   * PrintUserInputTask.
   */
  internal fun printUserInputWithHighlighting(project: Project, inputEditor: Editor, textRange: TextRange): String {
    ThreadingAssertions.assertEventDispatchThread()
    val text: String
    val highlighter: EditorHighlighter
    // For an EditorWindow the range is applied to the unescaped injected text, not to the host
    // document.
    if (inputEditor is EditorWindow) {
      // an injected editor is highlighted over the unescaped text of the whole injected file
      val file = inputEditor.getInjectedFile()
      highlighter = HighlighterFactory.createHighlighter(file.getVirtualFile(), EditorColorsManager.getInstance().getGlobalScheme(), project)
      val fullText = InjectedLanguageManager.getInstance(project).getUnescapedText(file)
      highlighter.setText(fullText)
      text = textRange.substring(fullText)
    }
    else {
      text = inputEditor.document.getText(textRange)
      // A plain editor's own highlighter is reused as is.
      highlighter = inputEditor.highlighter
    }

    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.activeOrMainVm!!, true, PrintUserInputTask(highlighter, text))
    }

    return text
  }

  /**
   * Returns before the text appears. The task is queued on ConsolePrinter for the active or main
   * VM.
   */
  override fun print(text: String, contentType: ConsoleViewContentType) {
    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.activeOrMainVm!!, false, PrintTextTask(text, contentType))
    }
  }

  override fun printHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.activeOrMainVm!!, false, PrintHyperlinkTask(hyperlinkText, info))
    }
  }

  override fun clear() {
    doClear()
  }

  /**
   * Hops to the EDT to clear the history view, and skips the clear if the view was disposed in the
   * meantime.
   */
  internal fun doClear() {
    coroutineScope.launch(Dispatchers.EDT) {
      if (!disposed) {
        historyView.clear()
      }
    }
  }

  /**
   * The search action is not returned for the toolbar. It is bound to this panel through a
   * shortcut copied from Find. Internal-mode IDEs also get the dev-tools action.
   */
  override fun createConsoleActions(): Array<AnAction> {
    val searchAction = SearchAction()
    searchAction.registerCustomShortcutSet(component, this)
    return if (ApplicationManager.getApplication().isInternal) {
      arrayOf(
        ScrollToTheEndToolbarAction(historyView),
        ClearAllAction(coroutineScope, this, consolePrinter),
        FilterAction(),
        OpenDevToolsAction()
      )
    }
    else {
      arrayOf(
        ScrollToTheEndToolbarAction(historyView),
        ClearAllAction(coroutineScope, this, consolePrinter),
        FilterAction()
      )
    }
  }

  internal fun searchSessionStopped() {
    searchSession = null
  }

  fun setDOMViewHandler(domPresentationProvider: DOMPresentationProvider) {
    this.domPresentationProvider = domPresentationProvider
  }

  override fun getComponent(): JComponent = this
  override fun getPreferredFocusableComponent(): JComponent = consoleExecutionEditor.editor.contentComponent
  /**
   * These members throw, and the return type Nothing tells callers they never return normally.
   */
  override fun scrollTo(offset: Int): Nothing = throw UnsupportedOperationException()
  override fun attachToProcess(processHandler: ProcessHandler): Nothing = throw UnsupportedOperationException()
  override fun setOutputPaused(value: Boolean): Nothing = throw UnsupportedOperationException()
  override fun isOutputPaused(): Boolean = false
  override fun hasDeferredOutput(): Boolean = false
  override fun performWhenNoDeferredOutput(runnable: Runnable) {
  }

  override fun setHelpId(helpId: String): Nothing = throw UnsupportedOperationException()
  override fun addMessageFilter(filter: Filter): Nothing = throw UnsupportedOperationException()
  /**
   * Fixed at 1, so ClearAllAction's `contentSize > 0` check always enables it.
   */
  override fun getContentSize() = 1
  override fun canPause() = false
  override fun allowHeavyFilters(): Nothing = throw UnsupportedOperationException()

  override fun getProject(): Project = helper.project

  override fun getTitle(): String = helper.title

  override fun setTitle(value: String) {
    helper.title = value
  }

  override fun getVirtualFile(): VirtualFile = consoleExecutionEditor.virtualFile
  override fun getFile() = helper.getFileSafe()
  override fun getCurrentEditor(): EditorEx = consoleExecutionEditor.currentEditor
  override fun getConsoleEditor() = consoleExecutionEditor.editor
  override fun getEditorDocument(): Document = consoleExecutionEditor.document
  override fun getHistoryViewer(): EditorEx = throw UnsupportedOperationException()
  /**
   * Needs the console PSI file: if getFileSafe returns null, the `!!` throws NullPointerException.
   */
  override fun getLanguage(): Language = file!!.language

  override fun setLanguage(value: Language) {
    helper.setLanguage(value)
  }

  override fun getPrompt(): String? = consoleExecutionEditor.prompt

  override fun setPrompt(value: String?) {
    consoleExecutionEditor.prompt = value
  }

  override fun getPromptAttributes(): ConsoleViewContentType = consoleExecutionEditor.promptAttributes

  override fun setPromptAttributes(value: ConsoleViewContentType) {
    consoleExecutionEditor.promptAttributes = value
  }

  /**
   * Line separators are converted to "\n", the only separator IntelliJ documents accept, and the
   * write is undo-transparent.
   */
  override fun setInputText(inputText: String) {
    DocumentUtil.writeInRunUndoTransparentAction {
      consoleExecutionEditor.document.setText(StringUtil.convertLineSeparators(inputText))
    }
  }

  override fun isEditable(): Boolean = consoleExecutionEditor.isEditable

  override fun setEditable(value: Boolean) {
    consoleExecutionEditor.isEditable = value
  }

  /**
   * "Enabled" means the bottom input panel is visible.
   */
  override fun isConsoleEditorEnabled(): Boolean = executionPanel.isVisible

  /**
   * Repeating the current value returns early. Enabling first closes the console file if it is
   * open in an editor tab.
   */
  override fun setConsoleEditorEnabled(value: Boolean) {
    if (isConsoleEditorEnabled == value) {
      return
    }

    if (value) {
      FileEditorManager.getInstance(helper.project).closeFile(helper.virtualFile)
    }
    executionPanel.isVisible = value
  }

  /**
   * Supplies tree-like presentations for DOM values: a node presentation comes asynchronously from
   * a Value, and children and highlighting work on those presentations.
   */
  interface DOMPresentationProvider {
    fun getNodePresentation(v: Value): Promise<ItemPresentation?>
    fun hasChildren(node: ItemPresentation): Boolean
    fun getChildren(node: ItemPresentation): List<ItemPresentation>
    fun highlight(node: ItemPresentation)
    fun hideHighlight(node: ItemPresentation)
  }

  /**
   * Toggles whether the history view sticks to its end. The selected state is read from and
   * written to the navigator on each update.
   */
  private class ScrollToTheEndToolbarAction(private val historyViewNavigator: HistoryViewNavigator) : ToggleAction(), DumbAware {
    init {
      val message = ActionsBundle.message("action.EditorConsoleScrollToTheEnd.text")
      templatePresentation.description = message
      templatePresentation.text = message
      templatePresentation.icon = AllIcons.RunConfigurations.Scroll_down
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun isSelected(e: AnActionEvent) = historyViewNavigator.isStickToEnd

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      historyViewNavigator.isStickToEnd = state
    }
  }

  /**
   * Clears through ConsolePrinter in a coroutine rather than through historyView, so clearing goes
   * through the same printer as output.
   */
  private class ClearAllAction(private val coroutineScope: CoroutineScope, private val consoleView: LanguageConsoleView, private val consolePrinter: ConsolePrinter) : DumbAwareAction(
    ExecutionBundle.message("clear.all.from.console.action.name"),
    ExecutionBundle.message("clear.all.from.console.action.description"),
    AllIcons.Actions.GC
  ) {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = consoleView.contentSize > 0
    }

    override fun actionPerformed(e: AnActionEvent) {
      coroutineScope.launch {
        consolePrinter.clear()
      }
    }
  }

  /**
   * Shown as toggled on while the settings report active filters, and clicking it opens the filter
   * popup.
   */
  private inner class FilterAction : DumbAwareAction(JSDebuggerBundle.message("js.console.filter.popup"),
                                                     null,
                                                     AllIcons.General.Filter), Toggleable {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
    override fun update(e: AnActionEvent) {
      Toggleable.setSelected(e.presentation, settings.areFiltersApplied())
    }

    override fun actionPerformed(e: AnActionEvent) {
      showFiltersPopup()
    }
  }

  private inner class SearchAction : AnAction() {
    init {
      // Copies text, icon and shortcuts from the IDE Find action.
      ActionUtil.copyFrom(this, IdeActions.ACTION_FIND)
    }

    override fun actionPerformed(e: AnActionEvent) {
      if (searchSession == null) {
        // A second invocation does nothing while a session exists.
        searchSession = WebConsoleSearchSession(coroutineScope, this@WebConsoleView, historyView, project)
      }
    }
  }

  private inner class OpenDevToolsAction : AnAction() {
    init {
      templatePresentation.text = JSDebuggerBundle.message("action.JavaScriptDebugger.OpenDevTools.text")
      templatePresentation.description = JSDebuggerBundle.message("action.JavaScriptDebugger.OpenDevTools.description")
      templatePresentation.icon = AllIcons.Toolwindows.ToolWindowDebugger
    }

    override fun actionPerformed(e: AnActionEvent) {
      historyView.openDevtools()
    }
  }

  /**
   * Paints the prompt icon scaled to the scheme's console font size and reports the height of one
   * console line. updateScheme must be called after a scheme change, because the scaled icon is
   * cached.
   */
  private class IconHolder(val icon: Icon, scheme: EditorColorsScheme) : JComponent() {
    var scheme = scheme

    private var scaledIcon = scaleIcon(scheme)

    fun updateScheme(colorsScheme: EditorColorsScheme) {
      scheme = colorsScheme
      scaledIcon = scaleIcon(colorsScheme)
    }

    private fun scaleIcon(colorsScheme: EditorColorsScheme) = IconUtil.scaleByFont(icon, this, colorsScheme.getConsoleFontSize())

    override fun paint(g: Graphics) {
      val clip = g.clipBounds
      // The clip area is filled with the scheme background before the icon is drawn, so the icon
      // sits on the editor colour.
      g.color = scheme.defaultBackground
      g.fillRect(clip.x, clip.y, clip.width, clip.height)

      // centre the prompt icon vertically within the first console line
      scaledIcon.paintIcon(null, g, 0, lineHeight / 2 - scaledIcon.iconHeight / 2)
    }

    /**
     * Preferred width is the scaled icon's width and height is one console line. Example: a font
     * height of 16 with line spacing 1.2 gives 19 after truncation, and a 13-pixel icon is drawn
     * at y = 19/2 - 13/2 = 9 - 6 = 3.
     */
    override fun getPreferredSize() = Dimension(scaledIcon.iconWidth, lineHeight)

    /**
     * Font height times the scheme's console line spacing, truncated by toInt.
     */
    private val lineHeight: Int
      get() = (fontMetrics.height * scheme.consoleLineSpacing).toInt()

    /**
     * Measured with the scheme's plain console font, so sizes follow the scheme rather than this
     * component's font.
     */
    val fontMetrics: FontMetrics
      get() {
        val schemeFont = scheme.getFont(EditorFontType.CONSOLE_PLAIN)
        return getFontMetrics(schemeFont)
      }
  }
}
