package com.intellij.javascript.debugger.sourcemap.visualizer

import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.MappingsProcessorInLine

/**
 * Highlights in the generated editor every mapping of the source line from the selected mapping's column up to [next]'s
 * (the rest of the line without one).
 */
internal class GeneratedMappingsHighlighter(private val mapping: MappingEntry, private val inspector: SourceMapInspector,
                                            private val next: MappingEntry?) : MappingsProcessorInLine {
  override fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean {
    // Entries left of the selected mapping's column are skipped, and returning true keeps the walk
    // going along the line.
    if (entry.sourceColumn < mapping.sourceColumn) return true
    // The first entry at or past [next]'s column ends the walk, because false stops processing the
    // line.
    if (next != null && entry.sourceColumn >= next.sourceColumn) return false
    inspector.addSelectedHighlighter(inspector.generatedEditor, entry, inspector.map.generatedMappings)
    return true
  }
}
