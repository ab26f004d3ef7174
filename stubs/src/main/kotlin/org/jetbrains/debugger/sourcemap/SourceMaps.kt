// Stand-in for the script-debugger library: source maps (only what the Node.js process asks of them).
package org.jetbrains.debugger.sourcemap

import com.intellij.util.Url

interface SourceMap {
  val sources: Array<Url>
}

/** A map whose sources are mapped once more by a parent map. */
class NestedSourceMap(val childMap: SourceMap, val parentMap: SourceMap) : SourceMap {
  override val sources: Array<Url> get() = parentMap.sources
}
