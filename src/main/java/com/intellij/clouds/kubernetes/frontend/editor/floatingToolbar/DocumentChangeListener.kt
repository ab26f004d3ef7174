package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Each edit emits one request for an applicability check. tryEmit never waits, so whether a burst
 * of edits is kept or partly dropped depends on the buffer of the flow passed in.
 */
class DocumentChangeListener(
  private val requestForApplicabilityCheck: MutableSharedFlow<Unit>,
) : DocumentListener {
  /**
   * tryEmit never suspends, which matters inside a document listener. If the shared flow has no
   * buffer room, the signal is dropped and its return value is ignored.
   */
  override fun documentChanged(event: DocumentEvent) {
    // Send a signal into the `MutableSharedFlow` to notify that we need to
    // recompute the applicability criteria.
    requestForApplicabilityCheck.tryEmit(Unit)
  }
}
