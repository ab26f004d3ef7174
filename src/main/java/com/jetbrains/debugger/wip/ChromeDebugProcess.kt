package com.jetbrains.debugger.wip

import org.jetbrains.debugger.Vm
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.log.EntryAddedEventData
import org.jetbrains.wip.protocol.log.LogEntryValue
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

/**
 * Only log entries whose source is WORKER and whose worker id the VM knows count as worker
 * messages; every other message type returns false. The cast throws if vm is null or not a WipVm.
 */
internal inline fun isWorkerMessage(message: Any?, vm: Vm?): Boolean {
  return when (message) {
    is EntryAddedEventData -> message.entry().source() == LogEntryValue.Source.WORKER && (vm as WipVm).hasWorker(message.entry().workerId)
    else -> false
  }
}

/**
 * Structural equality over the four event kinds, used to spot repeated messages; m1 picks the
 * branch, and a different type for m2 never matches.
 */
internal fun messagesEquals(m1: Any?, m2: Any?): Boolean {
  return when (m1) {
    is ConsoleAPICalledEventData -> {
      m2 is ConsoleAPICalledEventData &&
      m1.type() == m2.type() &&
      m1.executionContextId == m2.executionContextId &&
      m1.stackTrace?.callFrames()?.getOrNull(0) == m2.stackTrace?.callFrames()?.getOrNull(0) &&
      listsAreEqual(m1.args(), m2.args()) { e1, e2 ->
        e1.value() == e2.value() && e1.objectId == e2.objectId
      }
    }
    is EntryAddedEventData -> {
      m2 is EntryAddedEventData &&
      m1.entry().lineNumber == m2.entry().lineNumber &&
      m1.entry().source() == m2.entry().source() &&
      m1.entry().level() == m2.entry().level() &&
      m1.entry().url == m2.entry().url &&
      m1.entry().text() == m2.entry().text()
    }
    is ExceptionThrownEventData -> {
      m2 is ExceptionThrownEventData &&
      m1.exceptionDetails().url == m2.exceptionDetails().url &&
      m1.exceptionDetails().lineNumber == m2.exceptionDetails().lineNumber &&
      m1.exceptionDetails().columnNumber == m2.exceptionDetails().columnNumber &&
      m1.exceptionDetails().text() == m2.exceptionDetails().text()
    }
    is MessageAddedEventData -> {
      m2 is MessageAddedEventData &&
      m1.message().executionContextId == m2.message().executionContextId &&
      m1.message().line == m2.message().line &&
      m1.message().column == m2.message().column &&
      m1.message().level() == m2.message().level() &&
      m1.message().url == m2.message().url &&
      m1.message().text() == m2.message().text() &&
      m1.message().parameters == m2.message().parameters
    }
    else -> {
      false
    }
  }
}

/**
 * Two null lists are equal, but a null list never equals a non-null one. Lists of equal size are
 * compared pairwise in order with the given comparator.
 */
private inline fun <T> listsAreEqual(a1: List<T>?, a2: List<T>?, comparator: (T, T) -> Boolean): Boolean {
  if (a1 == null || a2 == null) return a1 == a2
  if (a1.size != a2.size) return false
  for (i in a1.indices) {
    if (!comparator(a1[i], a2[i])) return false
  }
  return true
}
