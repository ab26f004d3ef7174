/*
 * Turns browser coverage data into LCOV line hits, working from script block ranges or from style
 * sheet rule usage. Each file's ranges become a sorted list of CoverageSegment entries. A segment
 * stores only an exclusive end offset and a count, and it starts where the previous segment ends.
 * The segments are shifted into document offsets and, when a source map exists, mapped into
 * per-source TreeSets. computeLines then folds them into per-line hits. Files are resolved
 * asynchronously and processed in a read action, and all results merge into one shared report that
 * is returned once the combined file promise completes.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.FileOffsetsManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.debugger.wip.ChromeDebugProcess
import java.util.LinkedList
import java.util.TreeSet
import kotlin.math.max
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.all
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.WipScript
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.RuleUsageValue
import org.jetbrains.wip.protocol.profiler.CoverageRangeValue
import org.jetbrains.wip.protocol.profiler.ScriptCoverageValue

object WipCoverageReportProcessor {
  private val LOG = Logger.getInstance(WipCoverageReportProcessor::class.java)
  private val cssExtensions = listOf("css", "sass", "less", "styl")

  fun convertCoverageFormat(jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
                            coverageResult: List<ScriptCoverageValue>): Promise<LcovCoverageReport> {
    val vm = jsDebugProcess.mainVm as WipVm
    val lcov = LcovCoverageReport()

    val promises = mutableListOf<Promise<*>>()
    for (script in coverageResult) {
      // Scripts the VM's script manager cannot find by id are skipped and add no promise.
      val wipScript = vm.scriptManager.findScriptById(script.scriptId()) as WipScript? ?: continue

      val promise = jsDebugProcess.debuggerViewSupport.getFileByUrlOrVmSource(wipScript, true)
      promise.onSuccess { scriptFile: VirtualFile ->
        ReadAction.run<Throwable> {
          try {
            // Function ranges from every function are pooled, and convertToDisjointSegments sorts
            // this list in place, so it must be mutable.
            val ranges = script.functions().flatMap { it.ranges() }.toMutableList()
            val segments = convertToDisjointSegments(ranges)
            val document = FileDocumentManager.getInstance().getDocument(scriptFile) ?: return@run

            val scriptStartLine = wipScript.line
            val scriptEndLine = wipScript.endLine
            // Coverage offsets count from the script's own start, which may lie mid-line (for
            // example, inside an inline tag), so the column is added to the line start.
            val scriptStartOffset = document.getLineStartOffset(scriptStartLine) + wipScript.column
            convertSegmentsOffsets(segments, scriptFile, scriptStartOffset)

            val sourceMap = wipScript.sourceMap
            if (sourceMap != null) {
              val coverageMap = mapCoverage(segments, document, sourceMap, jsDebugProcess)
              for ((sourceDocument, sourceSegments) in coverageMap) {
                val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument)!!

                try {
                  if (supportedExtension(sourceFile)) {
                    // Mapped source files are covered from their first to their last line, because
                    // source-map positions refer to the whole file.
                    val lines = computeLines(sourceDocument, sourceSegments, 0, sourceDocument.lineCount)
                    lcov.mergeFileReport(null, sourceFile.path, lines)
                  }
                }
                catch (e: Exception) {
                  LOG.debug("Failed to process coverage for " + wipScript.url + ". Mapped file: " + sourceFile.path + ".\n" + e.message)
                }
              }
            }

            // In-memory LightVirtualFile scripts are only reported through their mapped sources,
            // and lines for the generated file start at the script's first line.
            if (scriptFile !is LightVirtualFile && supportedExtension(scriptFile)) {
              val lines = computeLines(document, segments, scriptStartLine, scriptEndLine)
              lcov.mergeFileReport(null, scriptFile.path, lines)
            }
          }
          catch (e: Exception) {
            LOG.debug("Failed to process coverage for " + wipScript.url + ". Matched file: " + scriptFile.path + ".\n" + e.message)
          }
        }
      }
      promises.add(promise)
    }

    // Every handler writes into the same lcov instance, so the combined promise yields that
    // report.
    return all(promises, null, true).then { lcov }
  }

  // style sheet files are excluded from script coverage
  private fun supportedExtension(file: VirtualFile): Boolean {
    val path = file.path
    // The suffix is matched without a dot, so any path ending in one of these strings, such as
    // "main.less", is excluded.
    return cssExtensions.none { path.endsWith(it) }
  }

  fun convertCssCoverageFormat(jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
                               coverageResult: List<RuleUsageValue>): Promise<LcovCoverageReport> {
    val lcov = LcovCoverageReport()

    val promises = mutableListOf<Promise<*>>()
    // Usage entries are grouped per style sheet, and ids missing from the CSS manager's map are
    // skipped.
    coverageResult.groupBy { it.styleSheetId() }.forEach { (styleSheetId, rules) ->

      val styleSheet = (jsDebugProcess as ChromeDebugProcess).cssManager.idToStyleSheet[styleSheetId] ?: return@forEach

      val file = jsDebugProcess.findFile(styleSheet.url, false)
      // When no file is found, the promise is rejected, so the success handler below never runs
      // for that sheet.
      val promise = if (file == null) rejectedPromise<VirtualFile>() else resolvedPromise(file)
      promise.onSuccess { scriptFile: VirtualFile ->
        ReadAction.run<Throwable> {
          try {
            val segments = convertCssDataToSegments(rules)
            val document = FileDocumentManager.getInstance().getDocument(scriptFile) ?: return@run

            val scriptStartLine = 0
            val scriptEndLine = document.lineCount
            // Rule offsets already count from the start of the style sheet file, so no start
            // offset is added.
            convertSegmentsOffsets(segments, scriptFile, 0)

            val sourceMap = styleSheet.sourceMap
            if (sourceMap != null) {
              val coverageMap = mapCoverage(segments, document, sourceMap, jsDebugProcess)
              for ((sourceDocument, sourceSegments) in coverageMap) {
                val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument)!!

                try {
                  val lines = computeLines(sourceDocument, sourceSegments, 0, sourceDocument.lineCount)
                  lcov.mergeFileReport(null, sourceFile.path, lines)
                }
                catch (e: Exception) {
                  LOG.debug("Failed to process coverage for " + styleSheet.url + ". Mapped file: " + sourceFile.path + ".\n" + e.message)
                }
              }
            }

            // Unlike the script path, no extension filter is applied here.
            if (scriptFile !is LightVirtualFile) {
              val lines = computeLines(document, segments, scriptStartLine, scriptEndLine)
              lcov.mergeFileReport(null, scriptFile.path, lines)
            }
          }
          catch (e: Exception) {
            LOG.debug("Failed to process coverage for " + styleSheet + ". Matched file: " + scriptFile.path + ".\n" + e.message)
          }
        }
      }
      promises.add(promise)
    }

    return all(promises, null, true).then { lcov }
  }

  /**
   * Each rule yields a segment ending at its start with count 0 (the gap before it) and one ending
   * at its end with count 1 or 0. For example, a used rule 10..20 gives [0,10)=0 and [10,20)=1. A
   * segment ending at 0 would be empty, so it is dropped.
   */
  private fun convertCssDataToSegments(rules: List<RuleUsageValue>): MutableList<CoverageSegment> {
    return rules
      .flatMap { listOf(CoverageSegment(it.startOffset.toInt(), 0), CoverageSegment(it.endOffset.toInt(), if (it.used) 1 else 0)) }
      .sortedBy { it.endOffsetExclusive }
      .filter { it.endOffsetExclusive != 0 }
      .toMutableList()
  }

  /**
   * Walks each generated segment through source-map entries and copies its count onto the source
   * ranges the entries point to, one TreeSet per source document. The returned lists are ordered
   * by end offset.
   */
  private fun mapCoverage(generatedSegments: List<CoverageSegment>,
                          generatedDocument: Document,
                          sourceMap: SourceMap,
                          jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>): Map<Document, List<CoverageSegment>> {
    var currentOffset = 0
    val coverageMap = LinkedHashMap<Document, TreeSet<CoverageSegment>>()
    // Keys are indexes into sourceMap.sources. A null value marks a source whose file or document
    // could not be found; mappings to it are passed over.
    val nullableSourcesCache = LinkedHashMap<Int, Document?>()
    for ((i, url) in sourceMap.sources.withIndex()) {
      val file = jsDebugProcess.findFile(url, false)
      val document = if (file != null) FileDocumentManager.getInstance().getDocument(file) else null
      nullableSourcesCache[i] = document
    }

    for (segment in generatedSegments) {
      var mapping: MappingEntry? = null
      var nextMapping: Pair<Document, MappingEntry>?
      try {
        do {
          // The first call searches from the segment start; later calls step on from the previous
          // mapping entry.
          nextMapping = findNextValidMapping(mapping, currentOffset, segment, nullableSourcesCache, sourceMap, generatedDocument)
          if (nextMapping != null) {
            val sourceDocument = nextMapping.first
            mapping = nextMapping.second

            // The cursor moves to the mapping's generated position, so the loop ends once mappings
            // pass the segment end.
            currentOffset = generatedDocument.getLineStartOffset(mapping.generatedLine) + mapping.generatedColumn
            val mappings = sourceMap.findSourceMappings(mapping.source)
            // The comparator uses only the end offset, so two segments with equal ends count as
            // one entry for add, contains and lookups.
            val sourceSegments = coverageMap.getOrPut(sourceDocument) { TreeSet(compareBy<CoverageSegment> { it.endOffsetExclusive }) }
            val lineStartOffset = sourceDocument.getLineStartOffset(mappings.getLine(mapping))
            var sourceEndOffset = mappings.getEndOffset(mapping, lineStartOffset, sourceDocument)
            // An end landing exactly on the line end is pushed one past it, so the inserted range
            // reaches through the end of its source line.
            if (sourceEndOffset == sourceDocument.getLineEndOffset(mappings.getLine(mapping))) {
              sourceEndOffset++
            }
            insertSegment(sourceSegments, lineStartOffset + mappings.getColumn(mapping), sourceEndOffset, segment.count)
          }
        }
        while (nextMapping != null && currentOffset < segment.endOffsetExclusive)
      }
      catch (e: IndexOutOfBoundsException) {
        // An out-of-range position drops every entry collected so far for that source document,
        // not just this segment.
        val url = if (mapping != null) sourceMap.sources[mapping.source] else null
        LOG.debug(e.message + "\nurl: " + url + ", segment: " + segment)
        if (mapping != null) {
          nullableSourcesCache[mapping.source]?.let { coverageMap.remove(it) }
        }
      }
      // The next segment starts its search where this one ends, whatever mappings were consumed.
      currentOffset = segment.endOffsetExclusive
    }

    return coverageMap.mapValues { ArrayList(it.value) }
  }

  /**
   * Returns the first mapping at or after the offset, and before the segment end, that has a
   * source line and a resolved source document, or null. With no prior mapping, it probes each
   * offset by exact line and column; with one, it follows getNextGenerated.
   */
  private fun findNextValidMapping(mapping: MappingEntry?,
                                   offset: Int,
                                   segment: CoverageSegment,
                                   nullableSourcesCache: Map<Int, Document?>,
                                   sourceMap: SourceMap,
                                   document: Document): Pair<Document, MappingEntry>? {
    var currentOffset = offset
    var mapping = mapping
    var sourceDocument: Document? = null
    while (sourceDocument == null && currentOffset < segment.endOffsetExclusive) {
      if (mapping != null) {
        val nextMapping = mapping.getNextGenerated()
        if (nextMapping == null) {
          break
        }
        mapping = nextMapping
        currentOffset = document.getLineStartOffset(mapping.generatedLine) + mapping.generatedColumn
      }
      else {
        val generatedLine = document.getLineNumber(currentOffset)
        val generatedColumn = currentOffset - document.getLineStartOffset(generatedLine)
        mapping = sourceMap.generatedMappings.get(generatedLine, generatedColumn)
        if (mapping == null) {
          // The scan stops before reaching the segment end, because an offset equal to the end
          // lies outside the segment.
          if (currentOffset + 1 >= segment.endOffsetExclusive) {
            break
          }
          else {
            currentOffset++
          }
        }
      }
      // A mapping with a negative source line, or one past the segment, leaves sourceDocument
      // null, so the loop advances to the next generated entry.
      if (mapping != null && mapping.sourceLine >= 0 && currentOffset < segment.endOffsetExclusive) {
        sourceDocument = nullableSourcesCache[mapping.source]
      }
    }
    return if (sourceDocument == null) null else Pair(sourceDocument, mapping!!)
  }

  /**
   * Moves segment ends from script-relative offsets to document offsets. Files on disk also pass
   * through FileOffsetsManager.getConvertedOffset, while LightVirtualFile offsets are only
   * shifted.
   */
  private fun convertSegmentsOffsets(segments: List<CoverageSegment>, scriptFile: VirtualFile, scriptStartOffset: Int) {
    val offsetManager = FileOffsetsManager.getInstance()
    for (segment in segments) {
      segment.endOffsetExclusive =
        if (scriptFile is LightVirtualFile) scriptStartOffset + segment.endOffsetExclusive
        else offsetManager.getConvertedOffset(scriptFile, scriptStartOffset + segment.endOffsetExclusive)
    }
  }

  /**
   * Adds [start, end) with count into a set of end-only segments, keeping the higher count where
   * ranges overlap. Example: {(30,2)} plus 10..20 count 5 gives {(10,2),(20,5),(30,2)}. With count
   * 1 instead, the set is unchanged, because the existing 2 is higher.
   */
  private fun insertSegment(sourceSegments: TreeSet<CoverageSegment>, startOffsetInclusive: Int, endOffsetExclusive: Int, count: Int?) {
    // The covering segment is the first one ending after the start; its count fills the part
    // before the start once it is split.
    val segment = sourceSegments.higher(CoverageSegment(startOffsetInclusive, null))
    val startSegment = CoverageSegment(startOffsetInclusive, segment?.count)
    val endSegment = CoverageSegment(endOffsetExclusive, count)

    if (segment == null) {
      // With no covering segment, the split marker gets a null count, so the gap before the new
      // range has no data.
      if (startOffsetInclusive != 0 && !sourceSegments.contains(startSegment)) {
        sourceSegments.add(startSegment)
      }
      sourceSegments.add(endSegment)
      merge(sourceSegments, endSegment)
    }
    else {
      // The covering segment is split only when the new count is at least its count; a lower count
      // must not cut into a higher one.
      if (startOffsetInclusive != 0 && count == nullableMax(segment.count, count) && !sourceSegments.contains(startSegment)) {
        sourceSegments.add(startSegment)
      }

      if (segment.endOffsetExclusive == endOffsetExclusive) {
        segment.count = nullableMax(segment.count, count)
        merge(sourceSegments, segment)
      }
      else if (count == nullableMax(segment.count, count)) {
        sourceSegments.add(endSegment)
        merge(sourceSegments, endSegment)
      }
    }
  }

  /**
   * Removes the segment before endSegment when their counts match, so the two ranges join. It then
   * removes endSegment itself when the next segment has the same count.
   */
  private fun merge(sourceSegments: TreeSet<CoverageSegment>, endSegment: CoverageSegment) {
    val prev = sourceSegments.lower(endSegment)
    val current = sourceSegments.floor(endSegment)
    if (prev != null && current.count == prev.count) {
      sourceSegments.remove(prev)
    }

    val next = sourceSegments.higher(endSegment)
    if (current.count == next?.count) {
      sourceSegments.remove(current)
    }
  }

  /**
   * Flattens nested ranges into disjoint end-only segments with a stack of open ranges. Example:
   * [0,100) count 1 and [10,20) count 0 give (10,1),(20,0),(100,1). Nothing marks the first
   * range's start, so the first segment always begins at 0.
   */
  private fun convertToDisjointSegments(ranges: MutableList<CoverageRangeValue>): List<CoverageSegment> {
    // Ranges are sorted by start, and longer ranges come first on ties, so a parent is pushed
    // before the ranges it contains.
    ranges.sortWith(compareBy({ it.startOffset }, { it.startOffset - it.endOffset }))

    val result = ArrayList<CoverageSegment>()
    val stack = LinkedList<CoverageRangeValue>()

    for (entry in ranges) {
      var peek: CoverageRangeValue? = stack.peek()
      while (peek != null && peek.endOffset <= entry.startOffset) {
        // A range that ends at or before the new start is closed and popped. Its end (exclusive)
        // goes in as it is, and the parent's count takes over after that point.
        append(peek.endOffset, peek.count, result)
        stack.pop()
        peek = stack.peek()
      }
      if (peek != null) {
        // The still-open parent's count covers the stretch up to the new range's start.
        append(entry.startOffset, peek.count, result)
      }
      stack.push(entry)
    }

    while (stack.isNotEmpty()) {
      val pop = stack.pop()
      append(pop.endOffset, pop.count, result)
    }
    return result
  }

  /**
   * A segment ending where the last one ends would be empty, so it is ignored. A segment with the
   * same count as the last one extends it instead of being added.
   */
  private fun append(offset: Int, count: Int, result: MutableList<CoverageSegment>) {
    if (result.isNotEmpty()) {
      val last = result.last()
      if (last.endOffsetExclusive == offset) {
        return
      }
      else if (last.count == count) {
        last.endOffsetExclusive = offset
        return
      }
    }
    result.add(CoverageSegment(offset, count))
  }

  private fun computeLines(document: Document,
                           segments: List<CoverageSegment>,
                           scriptStartLine: Int,
                           scriptEndLine: Int): List<LcovCoverageReport.LineHits> {
    val lines = ArrayList<LcovCoverageReport.LineHits>(scriptEndLine - scriptStartLine)
    var currentLine = scriptStartLine
    val listIterator = segments.listIterator()
    var segment: CoverageSegment? = null
    while (listIterator.hasNext()) {
      segment = listIterator.next()
      var inclusiveEnd = segment.endOffsetExclusive - 1
      val segmentEndLine = document.getLineNumber(inclusiveEnd)
      if (segment.count != null) {
        for (line in currentLine until segmentEndLine) {
          lines.add(LcovCoverageReport.LineHits(line + 1, segment.count!!))
        }
      }

      var endLineHits = segment.count
      // Segments that end on the same line are consumed here, and their counts fold into the end
      // line's hits by maximum.
      while (inclusiveEnd < document.getLineEndOffset(segmentEndLine) && listIterator.hasNext()) {
        segment = listIterator.next()
        inclusiveEnd = segment.endOffsetExclusive - 1
        endLineHits = nullableMax(endLineHits, segment.count)
      }

      // A segment that runs past this line is stepped back, so the next pass emits its count for
      // the lines after it.
      if (inclusiveEnd > document.getLineEndOffset(segmentEndLine)) {
        listIterator.previous()
      }

      if (endLineHits != null) {
        lines.add(LcovCoverageReport.LineHits(segmentEndLine + 1, endLineHits))
      }
      currentLine = segmentEndLine + 1
    }
    return lines
  }

  /**
   * Null means no data, so it yields to any number. For example, (null,3) gives 3, and (null,null)
   * gives null.
   */
  private fun nullableMax(a: Int?, b: Int?): Int? {
    if (a == null) return b
    return if (b == null) a else max(a, b)
  }

  /**
   * The count is null where a range has no data. Equality covers both fields, but the TreeSets
   * here compare by end offset only.
   */
  data class CoverageSegment(var endOffsetExclusive: Int, var count: Int?)
}
