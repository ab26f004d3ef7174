package com.intellij.javascript.debugger.sourcemap.visualizer

import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

/** Once the inspector is shown, the source position chosen before it could lay out is highlighted. */
internal class PendingSourcePositionHighlighter(private val inspector: SourceMapInspector) : AncestorListener {
  override fun ancestorAdded(event: AncestorEvent) {
    val position = inspector.positionToSelect ?: return
    // Only a source position is handled here; a generated one stays pending.
    if (inspector.positionToSelectIsSource) {
      // Cleared before highlighting, so a later ancestor event does not highlight it again.
      inspector.positionToSelect = null
      inspector.highlightGenerated(position)
    }
  }

  override fun ancestorRemoved(event: AncestorEvent) {}

  override fun ancestorMoved(event: AncestorEvent) {}
}
