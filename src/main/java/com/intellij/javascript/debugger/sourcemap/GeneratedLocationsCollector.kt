/*
 * Turns one line's source map entries into debugger locations in generated scripts for a single
 * source column. Callers add ScriptMappingEntriesInLine values first, then getLocations picks the
 * matching entries for each line and builds a Location for each.
 */
package com.intellij.javascript.debugger.sourcemap

import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.MappingEntry

class GeneratedLocationsCollector(private val sourceColumn: Int) {
  private val result = mutableListOf<ScriptMappingEntriesInLine>()

  fun add(scriptMappings: ScriptMappingEntriesInLine) {
    result.add(scriptMappings)
  }

  fun addAll(scriptMappingsList: Iterable<ScriptMappingEntriesInLine>) {
    result.addAll(scriptMappingsList)
  }

  fun getLocations(vm: Vm?): List<Location> {
    return result.flatMap { scriptMappingEntries ->
      getSourceMappingsForColumn(scriptMappingEntries.entries, sourceColumn)
        .map { mapping ->
          val script = scriptMappingEntries.script ?: vm?.scriptManager?.findScriptByUrl(scriptMappingEntries.urlOrFromScript)
          if (script != null) {
            Location(script, mapping.generatedLine, mapping.generatedColumn)
          }
          else {
            Location(scriptMappingEntries.urlOrFromScript, mapping.generatedLine, mapping.generatedColumn)
          }
        }
    }
  }

  private fun getSourceMappingsForColumn(lineMappings: Iterable<MappingEntry>, sourceColumn: Int): List<MappingEntry> {
    val result = mutableListOf<MappingEntry>()
    var prevSourceColumn = -1
    for (lineMapping in lineMappings) {
      // Keeps the last run of equal source columns reached before passing the target. For example,
      // columns 2, 2, 5, 8 with target 6 return only the entry at 5, and an empty input returns an
      // empty list.
      if (lineMapping.sourceColumn > sourceColumn && result.isNotEmpty()) {
        break
      }

      if (lineMapping.sourceColumn != prevSourceColumn) {
        result.clear()
        prevSourceColumn = lineMapping.sourceColumn
      }
      result.add(lineMapping)
    }

    return result
  }
}
