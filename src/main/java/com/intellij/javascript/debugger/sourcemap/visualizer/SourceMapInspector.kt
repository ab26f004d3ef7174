/*
 * Shows a source map as a split view, with the generated file's editor on the left and, on the
 * right, a combo box of the map's sources above an editor for the chosen one. Caret moves in
 * either editor, and mouse moves with Shift held over the generated editor, record a pending
 * position and restart a 100 ms alarm. When the alarm fires, the position is mapped through the
 * source map to the other side, and the matching ranges are highlighted and scrolled into view.
 * Selection highlighters are tracked per markup model so that each new highlight removes the
 * previous ones first. createMainComponent must run before any highlighting, because it builds the
 * list model and the right panel that highlighting reads.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.JBSplitter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.SingleAlarm
import com.intellij.util.Url
import com.intellij.util.containers.MultiMap
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import java.awt.BorderLayout
import java.awt.Font
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * When sourceFileFinder is null, the inner SourceFileFinderImpl is used. Every editor created here
 * is registered with `disposable`, so disposing it releases them all.
 */
class SourceMapInspector(internal val map: SourceMap, generatedFile: VirtualFile, private val project: Project, private val disposable: Disposable, sourceFileFinder: SourceFileFinder?) {
  /**
   * Opened for generatedFile in init and disposed together with `disposable`.
   */
  internal var generatedTextEditor: TextEditor

  /**
   * Child 0 is the combo box; child 1, when present, is the current source editor's component,
   * which is swapped by index.
   */
  private lateinit var rightPanel: JPanel

  /**
   * Debounces highlight requests so that only the last pending position is handled, 100 ms after
   * the latest request.
   */
  private val alarm: SingleAlarm
  // pending position for the alarm; positionToSelectIsSource tells which editor it belongs to
  internal var positionToSelect: LogicalPosition? = null
  internal var positionToSelectIsSource: Boolean = false

  /**
   * Holds one item per entry of map.sources, in the same order, so a mapping's source index is
   * also an index into this model. It stays uninitialised until createMainComponent runs.
   */
  private lateinit var editorListModel: CollectionComboBoxModel<EditorListItem>

  /**
   * Holds only the transient selection highlighters, not the permanent mapping markers, keyed by
   * the markup model they were added to.
   */
  private val currentHighlighters = MultiMap<MarkupModel, RangeHighlighter>()

  val generatedEditor: EditorEx
  private val sourceFileFinder: SourceFileFinder

  inner class SourceFileFinderImpl : SourceFileFinder {
    /**
     * The same holder is passed to every lookup made by this finder.
     */
    private val userDataHolder = UserDataHolderBase()

    /**
     * Tries three lookups in order: content embedded in the map, then getSourceFile, then the
     * debug processes. Only running sessions whose browser is Chrome are asked, and the first such
     * session's answer is returned without trying later ones.
     */
    override fun find(source: Url): VirtualFile? {
      var file = createSourceFromProvidedContent(map, source, userDataHolder)
      if (file == null) {
        file = getSourceFile(source)
      }

      if (file == null) {
        for (debugProcess in XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)) {
          if (debugProcess.session.isStopped) {
            continue
          }

          if (BrowserFamily.CHROME == debugProcess.connection.browser?.family) {
            return debugProcess.findFileOrAny(source)
          }
        }
      }
      return file
    }
  }

  init {
    generatedTextEditor = TextEditorProvider.getInstance().createEditor(project, generatedFile) as TextEditor
    Disposer.register(disposable, generatedTextEditor)

    generatedEditor = generatedTextEditor.editor as EditorEx
    setupEditor(generatedEditor)
    // Placeholder position text that highlightSource later replaces with the mapped position.
    generatedEditor.headerComponent = JLabel("0:0", SwingConstants.RIGHT)

    // Permanent markers for all mappings are drawn once here and redrawn only by updateMarkers.
    SourceMapVisualizer.addMarkersToGeneratedFile(map, generatedEditor.markupModel)

    this.sourceFileFinder = sourceFileFinder ?: SourceFileFinderImpl()

    // The pending position is cleared before it is handled, so a second firing with nothing new
    // does nothing. The source flag means the caret moved in a source editor, so the generated
    // side is highlighted, and the reverse otherwise.
    alarm = SingleAlarm({
      val p = positionToSelect
      if (p != null) {
        positionToSelect = null
        if (positionToSelectIsSource) {
          highlightGenerated(p)
        }
        else {
          highlightSource(p)
        }
      }
    }, 100, disposable)

    // Rebuilds every marker when the editor colour scheme changes.
    project.messageBus.connect(disposable).subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateMarkers() })

    generatedEditor.addEditorMouseMotionListener(object : EditorMouseMotionListener {
      override fun mouseMoved(event: EditorMouseEvent) {
        // Requiring Shift means ordinary mouse movement over the generated editor does not change
        // the highlighting.
        if (event.mouseEvent.isShiftDown) {
          scheduleHighlight(event.editor.xyToLogicalPosition(event.mouseEvent.point), false)
        }
      }
    })
    generatedEditor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        scheduleHighlight(event.newPosition, false)
      }
    })
  }

  /**
   * Removes and re-adds the generated file's markers, then does the same for the selected source
   * only if that source has an editor. removeAllHighlighters also removes selection highlighters,
   * which is why removeHighlighters checks isValid.
   */
  private fun updateMarkers() {
    val generatedEditorMarkup = generatedEditor.markupModel
    generatedEditorMarkup.removeAllHighlighters()
    SourceMapVisualizer.addMarkersToGeneratedFile(map, generatedEditorMarkup)

    val sourceEditorModel = editorListModel.selectedItem as? EditorListItem ?: return
    val sourceEditor = sourceEditorModel.editor ?: return
    val sourceMarkup = sourceEditor.markupModel
    // Item sourceIndex values match positions in map.sources, since the model is built in that
    // order.
    val sourceUrl = map.sources[sourceEditorModel.sourceIndex]
    sourceMarkup.removeAllHighlighters()
    SourceMapVisualizer.addMarkersToSourceFile(map, sourceMarkup, sourceUrl)
  }

  /**
   * The last call before the alarm fires wins, and cancelAndRequest restarts the delay, so a burst
   * of caret moves produces a single highlight.
   */
  private fun scheduleHighlight(position: LogicalPosition, positionToSelectIsSource: Boolean) {
    positionToSelect = position
    this.positionToSelectIsSource = positionToSelectIsSource
    alarm.cancelAndRequest()
  }

  /**
   * Resolves every source up front so the list can style it. Italic means the file was not found,
   * bold means project content outside libraries, and plain covers the rest. Unresolved sources
   * are listed by their decoded URL.
   */
  fun createMainComponent(selectedSourceUrl: Url?): JComponent {
    val editors = ArrayList<EditorListItem>()
    val sources = map.sources
    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    // Remains -1 when no source equals selectedSourceUrl, and setSelectedIndex(-1) then leaves the
    // combo box with no selection.
    var selectedIndex = -1
    for (i in sources.indices) {
      val url = sources[i]
      val file = sourceFileFinder.find(url)
      val font: Font
      if (file == null) {
        font = UIUtil.getListFont().deriveFont(Font.ITALIC)
      }
      else {
        font = if (fileIndex.isInContent(file) && !fileIndex.isInLibrary(file)) UIUtil.getListFont().deriveFont(Font.BOLD) else UIUtil.getListFont()
      }
      editors.add(EditorListItem(i, file, font, if (file == null) url.toDecodedForm() else getFileTitle(file)))

      // With duplicate URLs, the first matching index is chosen.
      if (selectedIndex == -1 && selectedSourceUrl != null && selectedSourceUrl == url) {
        selectedIndex = i
      }
    }

    editorListModel = CollectionComboBoxModel(editors)
    val comboBox = ComboBox(editorListModel, 100)
    SourceListSearch(comboBox).setupListeners()
    comboBox.renderer = SimpleListCellRenderer.create<EditorListItem> { label, value, _ ->
      if (value != null) {
        label.icon = value.file?.fileType?.icon ?: UnknownFileType.INSTANCE.icon
        label.text = value.name
        label.font = value.font
      }
    }
    // On selection, the component at index 1 is replaced by the item's editor, which is created
    // lazily on first use and then cached on the item. The generated side is then highlighted for
    // the item's navigation element.
    comboBox.addItemListener(ItemListener { e ->
      if (e.stateChange != ItemEvent.SELECTED) {
        return@ItemListener
      }
      val selectedItem = e.item as? EditorListItem ?: return@ItemListener
      if (rightPanel.componentCount > 1) {
        rightPanel.remove(1)
      }
      val itemFile = selectedItem.file
      if (selectedItem.editor == null && itemFile != null) {
        // The editor is created inside WriteIntentReadAction.compute.
        selectedItem.editor = WriteIntentReadAction.compute<EditorEx, Throwable> { createSourceEditor(itemFile) }
      }
      val itemEditor = selectedItem.editor
      if (itemEditor != null) {
        rightPanel.add(itemEditor.component, BorderLayout.CENTER, 1)
        addMarkersIfNeeded(itemEditor, map, map.sources[selectedItem.sourceIndex])
      }

      val sourcePosition: LogicalPosition
      if (itemFile != null) {
        // Uses the first extension that returns a navigation element, falling back to the file's
        // own. Its text offset becomes a line and column; for example, offset 25 on a line
        // starting at offset 20 gives LogicalPosition(line, 5).
        val file = PsiManager.getInstance(project).findFile(itemFile)!!
        val navigationElement = JavaScriptDebugAware.EP_NAME.extensionList.firstNotNullOfOrNull { it.getNavigationElementForSourcemapInspector(file) }
                                ?: file.getNavigationElement()
        val offset = navigationElement.textOffset
        val document = selectedItem.editor!!.document
        val line = document.getLineNumber(offset)
        sourcePosition = LogicalPosition(line, offset - document.getLineStartOffset(line))
      }
      else {
        sourcePosition = LogicalPosition(0, 0)
      }

      // If the panel is not yet on screen, the position is parked with the source flag set instead
      // of being highlighted now.
      if (rightPanel.parent != null) {
        rightPanel.revalidate()
        rightPanel.repaint()
        highlightGenerated(sourcePosition)
      }
      else {
        positionToSelect = sourcePosition
        positionToSelectIsSource = true
      }
    })
    // Must be assigned before setSelectedIndex, because the selection change runs the item
    // listener above, and that listener reads rightPanel.
    rightPanel = JPanel(BorderLayout())
    rightPanel.add(comboBox, BorderLayout.PAGE_START)
    comboBox.setSelectedIndex(selectedIndex)

    val splitter = JBSplitter()
    // Gives the splitter a key under which its proportion is stored.
    splitter.setSplitterProportionKey("SourceMapInspector.splitter")
    splitter.firstComponent = generatedEditor.component
    splitter.secondComponent = rightPanel

    // Registered on the generated editor's component together with this inspector, whose
    // positionToSelect holds any parked position.
    generatedEditor.component.addAncestorListener(PendingSourcePositionHighlighter(this))
    return splitter
  }

  /**
   * Source editors report caret moves with the source flag set, so their moves highlight the
   * generated side.
   */
  private fun createSourceEditor(virtualFile: VirtualFile): EditorEx {
    val textEditor = TextEditorProvider.getInstance().createEditor(project, virtualFile) as TextEditor
    val sourceEditor = textEditor.editor as EditorEx

    setupEditor(sourceEditor)
    sourceEditor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        scheduleHighlight(event.newPosition, true)
      }
    })

    Disposer.register(disposable, textEditor)
    return sourceEditor
  }

  /**
   * Clears the old highlights first, so a source position with no exact mapping leaves nothing
   * highlighted. Otherwise it highlights the mapping, passes the rest of its source line, the
   * inspector and the next mapping on that line to GeneratedMappingsHighlighter, and centres the
   * generated editor on the mapping.
   */
  internal fun highlightGenerated(sourcePosition: LogicalPosition) {
    removeHighlighters()

    val item = editorListModel.selected ?: return
    val mappingsOrderedBySource = map.findSourceMappings(item.sourceIndex)
    val mappingIndex = mappingsOrderedBySource.indexOf(sourcePosition.line, sourcePosition.column)
    if (mappingIndex == -1) {
      return
    }

    // Cannot be null here, because indexOf has just found this same line and column.
    val mapping = mappingsOrderedBySource.get(sourcePosition.line, sourcePosition.column)!!
    // A source whose file could not be resolved has no editor; only the generated side is highlighted.
    item.editor?.let { addSelectedHighlighter(it, mapping, mappingsOrderedBySource) }
    mappingsOrderedBySource.processMappingsInLine(mapping.sourceLine, GeneratedMappingsHighlighter(mapping, this,
                                                                                    mappingsOrderedBySource.getNextOnTheSameLine(
                                                                                      mappingIndex)))
    generatedEditor.scrollingModel.scrollTo(LogicalPosition(mapping.generatedLine, mapping.generatedColumn), ScrollType.CENTER)
  }

  /**
   * Highlighters already removed elsewhere, for example by updateMarkers, are no longer valid and
   * are skipped.
   */
  private fun removeHighlighters() {
    if (currentHighlighters.isEmpty()) {
      return
    }

    for (markupModel in currentHighlighters.keySet()) {
      for (rangeHighlighter in currentHighlighters.get(markupModel)) {
        if (rangeHighlighter.isValid) {
          markupModel.removeHighlighter(rangeHighlighter)
        }
      }
    }
    currentHighlighters.clear()
  }

  /**
   * The start offset is the mapping's line start plus its column within the given list. For
   * example, a line starting at offset 40 with column 7 gives 47. The end offset comes from the
   * list's getEndOffset.
   */
  internal fun addSelectedHighlighter(editor: Editor, mapping: MappingEntry, mappings: MappingList) {
    val offset = editor.document.getLineStartOffset(mappings.getLine(mapping))
    addSelectedHighlighter(editor.markupModel, offset + mappings.getColumn(mapping), mappings.getEndOffset(mapping, offset,
                                                                                                           editor.document))
  }

  /**
   * An empty range adds nothing, and a reversed range throws.
   */
  private fun addSelectedHighlighter(markupModel: MarkupModel, startOffset: Int, endOffset: Int) {
    if (startOffset == endOffset) {
      return
    }

    if (endOffset < startOffset) {
      throw IllegalStateException()
    }

    val highlighter = markupModel.addRangeHighlighter(
      startOffset, endOffset, 6100, SourceMapVisualizer.SELECTED_MARKER, HighlighterTargetArea.EXACT_RANGE)
    currentHighlighters.putValue(markupModel, highlighter)
  }

  /**
   * Maps the generated position to its source. The header label is reused if present, created if
   * the header is empty, and otherwise stacked below the existing header in a new panel.
   */
  private fun highlightSource(generatedPosition: LogicalPosition) {
    removeHighlighters()
    val mapping = map.generatedMappings.get(generatedPosition.line, generatedPosition.column)

    var headerComponent = generatedEditor.headerComponent
    val component: JLabel
    if (headerComponent is JLabel) {
      component = headerComponent
    }
    else if (headerComponent == null) {
      component = JLabel("0:0", SwingConstants.RIGHT)
      generatedEditor.headerComponent = component
    }
    else {
      val compoundComponent = JPanel(BorderLayout())
      compoundComponent.add(headerComponent, BorderLayout.PAGE_START)
      component = JLabel("0:0", SwingConstants.RIGHT)
      compoundComponent.add(component, BorderLayout.PAGE_END)
      generatedEditor.headerComponent = compoundComponent
    }

    // Covers a position with no mapping and a mapping that has no source.
    if (mapping == null || mapping.source == -1) {
      component.text = JSDebuggerBundle.message("js.scripts.visualize.unmapped")
      return
    }

    // For example, source 12:4 with name foo at generated 3:120 reads "12:4 foo (3:120)".
    component.text = mapping.sourceLine.toString() + ":" + mapping.sourceColumn + (
      if (mapping.name == null) "" else " ${mapping.name}") + " (${mapping.generatedLine}:${mapping.generatedColumn})"

    val sourceIndex = mapping.source

    val sourceEditorModel = editorListModel.getElementAt(sourceIndex)
    // For an unresolved source, only the label is updated.
    val sourceFile = sourceEditorModel.file ?: return

    var sourceEditor = sourceEditorModel.editor
    if (sourceEditor == null) {
      sourceEditor = createSourceEditor(sourceFile)
      sourceEditorModel.editor = sourceEditor
      rightPanel.add(sourceEditor.component, BorderLayout.CENTER, 1)
      rightPanel.revalidate()
      rightPanel.repaint()
    }
    // The selection is changed before the highlighters below are added. If that change reaches the
    // combo listener while the panel is shown, the listener clears highlighters through
    // highlightGenerated.
    editorListModel.selectedItem = sourceEditorModel

    addSelectedHighlighter(sourceEditor, mapping, map.findSourceMappings(sourceIndex))
    addSelectedHighlighter(generatedEditor, mapping, map.generatedMappings)

    // The mapping's line and column in its source are the scroll target in the source editor.
    sourceEditor.scrollingModel.scrollTo(LogicalPosition(mapping.sourceLine, mapping.sourceColumn), ScrollType.MAKE_VISIBLE)

    addMarkersIfNeeded(sourceEditor, map, map.sources[sourceIndex])
  }

  /**
   * Uses the EDITOR_MARKED flag on each editor, so permanent source markers are added only once
   * per editor however often it is selected.
   */
  private fun addMarkersIfNeeded(sourceEditor: EditorEx, map: SourceMap, url: Url) {
    if (EDITOR_MARKED.get(sourceEditor) != true) {
      EDITOR_MARKED.set(sourceEditor, true)
      SourceMapVisualizer.addMarkersToSourceFile(map, sourceEditor.markupModel, url)
    }
  }
}
