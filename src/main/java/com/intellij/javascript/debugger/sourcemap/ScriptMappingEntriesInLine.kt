/*
 * Pairs one line's mapping entries with their generated script, which is known either by URL or as
 * a loaded Script.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.MappingEntry

class ScriptMappingEntriesInLine private constructor(val entries: Iterable<MappingEntry>,
                                                     val scriptUrl: Url?,
                                                     val script: Script?) {
  constructor(entries: Iterable<MappingEntry>, scriptUrl: Url) : this(entries, scriptUrl, null)
  constructor(entries: Iterable<MappingEntry>, script: Script) : this(entries, null, script)

  /**
   * Cannot throw, because each public constructor sets one of the two.
   */
  val urlOrFromScript: Url get() = scriptUrl ?: script!!.url
}
