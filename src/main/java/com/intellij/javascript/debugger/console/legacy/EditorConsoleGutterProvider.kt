package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.console.GutterContentProvider
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import java.util.TreeMap

/** Where a console link points: a file (with its marker) or, where no file is found, the URL. Line and column are 0-based. */
class Annotation private constructor(val file: VirtualFile?, val url: Url?, val line: Int, val column: Int, val rangeMarker: RangeMarker?) {
  constructor(url: Url, line: Int, column: Int) : this(null, url, line, column, null)

  constructor(file: VirtualFile, line: Int, column: Int, rangeMarker: RangeMarker?) : this(file, null, line, column, rangeMarker)

  /** The link text: the file's (or URL's) name and the 1-based line. */
  val text: String
    get() {
      // The file's name, else the last segment of the URL's path, else the whole URL. The path
      // /js/app.js gives app.js.
      val name = file?.name ?: url?.path?.substringAfterLast('/')?.ifEmpty { null } ?: url.toString()
      return if (line < 0) name else "$name:${line + 1}"
    }
}

/** A link in the gutter, and how many times its message was repeated after the first. */
class LineAnnotation(val annotation: Annotation?, var repeat: Int)

/**
 * The legacy console's gutter: the links of its messages (by the offset their text starts at), the repeat counts, the ranges of
 * messages printed on several lines, and the group indent that the messages printed after a group start share.
 */
class EditorConsoleGutterProvider : GutterContentProvider() {
  val lineToAnnotation = LineToAnnotation()
  val relatedLines = RelatedLines()
  var indentLevel = 0

  class LineToAnnotation {
    private val annotations = TreeMap<Int, MutableList<LineAnnotation>>()

    /**
     * Looks through every link; the first match in offset order wins.
     */
    @Synchronized
    fun find(file: VirtualFile, line: Int, column: Int): Annotation? =
      annotations.values.asSequence().flatten().mapNotNull { it.annotation }.firstOrNull { it.file == file && it.line == line && it.column == column }

    @Synchronized
    fun add(offset: Int, annotation: LineAnnotation, isNew: Boolean) {
      // isNew is not read; links at the same offset keep their order of adding.
      annotations.getOrPut(offset) { ArrayList() } += annotation
    }

    @Synchronized
    fun inRange(start: Int, end: Int): List<LineAnnotation> = annotations.subMap(start, end).values.flatten()

    @Synchronized
    fun clear() = annotations.clear()
  }

  class RelatedLines {
    private val ranges = ArrayList<IntRange>()

    @Synchronized
    fun add(startOffset: Int, endOffset: Int) {
      // endOffset is exclusive.
      ranges += startOffset until endOffset
    }

    @Synchronized
    fun clear() = ranges.clear()
  }

  fun doClear() {
    lineToAnnotation.clear()
    relatedLines.clear()
    indentLevel = 0
  }

  /** The last printed line gets a repeat mark (or its mark counts one more). */
  fun increaseLastMessageRepeatCount(view: JSConsoleView) {
    val document = view.document
    // One trailing newline is dropped, so the last printed line is found. "a\nbc\n" becomes
    // "a\nbc", and the line starts at 2.
    val text = document.text.removeSuffix("\n")
    val lineStart = text.lastIndexOf('\n') + 1
    // The range reaches one past the text, so a link at the very end of the line counts too.
    val annotations = lineToAnnotation.inRange(lineStart, text.length + 1)
    // A line with no link gets a link-less annotation with repeat 1, shown as "(2)".
    if (annotations.isEmpty()) lineToAnnotation.add(lineStart, LineAnnotation(null, 1), true)
    else annotations.first().repeat++
  }

  override fun getText(line: Int, document: Document): String? {
    val start = document.getLineStartOffset(line)
    // The last line runs one past the document end, so links added at the end offset are found.
    val end = if (line + 1 <= document.getLineNumber(document.textLength)) document.getLineStartOffset(line + 1) else document.textLength + 1
    // An empty line still gets a range one wide.
    val annotations = lineToAnnotation.inRange(start, if (end == start) end + 1 else end)
    if (annotations.isEmpty()) return null
    // A repeat of 2 shows "(3) " before the link text; a repeat of 0 shows no count.
    return annotations.joinToString(" ") { (if (it.repeat > 0) "(${it.repeat + 1}) " else "") + (it.annotation?.text ?: "") }.trim()
  }
}
