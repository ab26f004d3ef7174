// Stand-in for the script-debugger library: source maps, their mappings and how their source URLs resolve to files
// (SourceMapDecoder.kt reads them).
package org.jetbrains.debugger.sourcemap

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

/** Resolves a map's source URLs to files. */
interface SourceFileResolver {
  fun resolve(sourceFile: VirtualFile, sourceUrls: Array<Url>): Int = -1
}

/** Visits the mappings of a line, each with the one after it. */
interface MappingsProcessorInLine {
  fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean

  fun processIterable(entries: Iterable<MappingEntry>): Boolean {
    val iterator = entries.iterator()
    var entry = if (iterator.hasNext()) iterator.next() else return true
    while (true) {
      val next = if (iterator.hasNext()) iterator.next() else null
      if (!process(entry, next)) return false
      entry = next ?: return true
    }
  }
}

/** Mappings ordered by their generated position, or (bySource) by their source position. */
class MappingList(val mappings: List<MappingEntry>, val bySource: Boolean = false) : Iterable<MappingEntry> by mappings {
  val size: Int get() = mappings.size

  fun getLine(entry: MappingEntry): Int = if (bySource) entry.sourceLine else entry.generatedLine

  fun getColumn(entry: MappingEntry): Int = if (bySource) entry.sourceColumn else entry.generatedColumn

  /** The last mapping at or before the column on the line. */
  fun get(line: Int, column: Int): MappingEntry? = mappings.getOrNull(indexOf(line, column))

  fun getByIndex(index: Int): MappingEntry = mappings[index]

  /** The index of [get]'s mapping, -1 for none. */
  fun indexOf(line: Int, column: Int): Int = mappings.indexOfLast { getLine(it) == line && getColumn(it) <= column }

  /** The mapping after the one at the index when it is on the same line (past those at the same column when [skipIfColumnEquals]). */
  fun getNextOnTheSameLine(index: Int, skipIfColumnEquals: Boolean = true): MappingEntry? {
    val entry = mappings[index]
    var i = index + 1
    while (i < mappings.size && getLine(mappings[i]) == getLine(entry)) {
      if (!skipIfColumnEquals || getColumn(mappings[i]) != getColumn(entry)) return mappings[i]
      i++
    }
    return null
  }

  /** Visits the mappings of a line, each with the one after it on the line. */
  fun processMappingsInLine(line: Int, processor: MappingsProcessorInLine): Boolean =
    processor.processIterable(mappings.filter { getLine(it) == line })

  /** Where the mapping's text ends in the document: at the next mapping of its line, else at the line's end. */
  fun getEndOffset(mapping: MappingEntry, lineStartOffset: Int, document: com.intellij.openapi.editor.Document): Int {
    val index = mappings.indexOf(mapping)
    val next = if (index < 0) null else getNextOnTheSameLine(index)
    return if (next == null) document.getLineEndOffset(getLine(mapping)) else lineStartOffset + getColumn(next)
  }
}

interface SourceMap {
  val sources: Array<Url>
  val generatedMappings: MappingList

  /** The generated script's name ("file"), if the map says it. */
  val outFile: String? get() = null

  /** The sources' texts embedded in the map, if any. */
  val sourcesContent: List<String?>? get() = null

  /** The mappings of a source, ordered by their source position. */
  fun findSourceMappings(sourceIndex: Int): MappingList = MappingList(generatedMappings.filter { it.source == sourceIndex }, bySource = true)

  /** The mappings of a source (by its index) on a source line. */
  fun getSourceMappingsInLine(sourceIndex: Int, sourceLine: Int): Iterable<MappingEntry>

  /** The index of the source that the URL (or the file) is, -1 for none. */
  fun findSourceIndex(sourceUrl: Url, sourceFile: VirtualFile?, resolver: Lazy<SourceFileResolver?>?, localFileUrlOnly: Boolean): Int {
    // by the URL, else (a map with local sources) by the file's own URL
    val index = sources.indexOfFirst { it.toExternalForm() == sourceUrl.toExternalForm() }.takeIf { it >= 0 }
                ?: sources.indexOfFirst { sourceFile != null && it.isInLocalFileSystem && it.path == sourceFile.path }
    return if (index >= 0 || sourceFile == null || localFileUrlOnly) index else resolver?.value?.resolve(sourceFile, sources) ?: -1
  }

  fun getSourceMappingsInLine(sourceUrl: Url, sourceLine: Int, sourceFile: VirtualFile?, resolver: Lazy<SourceFileResolver?>?,
                              localFileUrlOnly: Boolean): Iterable<MappingEntry> {
    val index = findSourceIndex(sourceUrl, sourceFile, resolver, localFileUrlOnly)
    return if (index < 0) emptyList() else getSourceMappingsInLine(index, sourceLine)
  }

  /** All mappings of a source, or null when the map has no such source. */
  fun findSourceMappings(sourceUrl: Url, sourceFile: VirtualFile?, resolver: Lazy<SourceFileResolver?>?, localFileUrlOnly: Boolean): MappingList? {
    val index = findSourceIndex(sourceUrl, sourceFile, resolver, localFileUrlOnly)
    return if (index < 0) null else findSourceMappings(index)
  }
}

/** A map whose sources are mapped once more by a parent map: sources from the parent, generated side from the child. */
class NestedSourceMap(val childMap: SourceMap, val parentMap: SourceMap) : SourceMap {
  /**
   * Unlike the library's NestedSourceMap, which maps each child mapping through the parent map,
   * this stub pairs the parent's sources with the child's mappings unchanged, so each mapping's
   * source index is still the child's.
   */
  override val sources: Array<Url> get() = parentMap.sources
  override val generatedMappings: MappingList get() = childMap.generatedMappings
  override fun getSourceMappingsInLine(sourceIndex: Int, sourceLine: Int) = parentMap.getSourceMappingsInLine(sourceIndex, sourceLine)
}
