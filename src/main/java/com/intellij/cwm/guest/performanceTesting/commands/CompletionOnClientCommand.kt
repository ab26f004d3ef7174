/*
 * Runs code completion in the focused editor as a performance-test command and times it with two
 * spans: one lasting until the first lookup element appears, and an outer one lasting until the
 * lookup stops calculating. A message-bus listener ends the inner span and unlocks a mutex that
 * starts locked. The command then triggers the CodeCompletion action on the EDT, suspends on that
 * mutex, and finally waits for the lookup host's calculating flag to become false.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.wm.IdeFocusManager
import com.jetbrains.performancePlugin.PerformanceTestSpan
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import com.jetbrains.rdclient.completion.CustomLookupHost
import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.awt.Component

class CompletionOnClientCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {
  companion object {
    /**
     * Command name, returned by getName.
     */
    const val NAME = "doComplete"
  }

  override suspend fun doExecute(context: PlaybackContext) {
    val messageBusConnection = context.project.messageBus.connect()
    val completionSpan = startSpan("completion", null)
    val completionFirstElementShownSpan = startSpan("completion#firstElementShown", completionSpan)
    // Starts locked; released once the first lookup element has been shown
    val lookupIsShown = Mutex(true)

    // Subscribing before triggering completion ensures the lookup created by the action is seen by
    // this listener.
    messageBusConnection.subscribe(LookupManagerListener.TOPIC, LookupManagerListener { oldLookup, newLookup ->
      if (newLookup != null) {
        newLookup.addLookupListener(object : LookupListener {
          override fun firstElementShown() {
            completionFirstElementShownSpan.end()
            // Disconnecting means later lookups get no listener, so one lookup's first shown
            // element ends the span and releases the mutex.
            messageBusConnection.disconnect()
            lookupIsShown.unlock()
          }
        })
      }
    })

    withContext(Dispatchers.EDT) {
      val active = LookupManager.getInstance(context.project).activeLookup
      // Hiding any open lookup makes the action create a new lookup, so the manager listener fires
      // for it.
      active?.hideLookup(true)

      val focusedComponent: Component? = IdeFocusManager.findInstance().getFocusOwner()
      // The data context comes from the focused component, so the action resolves the editor that
      // has focus.
      val dataContext: DataContext = DataManager.getInstance().getDataContext(focusedComponent)
      val manager: ActionManager = ApplicationManager.getApplication().serviceAsync<ActionManager>()
      val completionAction = manager.getAction("CodeCompletion")
      val event = AnActionEvent.createFromAnAction(completionAction, null, "keyboard shortcut", dataContext)
      completionAction.actionPerformed(event)
    }
    // Suspends until firstElementShown unlocks the mutex.
    lookupIsShown.lock()

    // Suspends until the flow emits false, meaning the lookup has finished calculating items.
    CustomLookupHost.getInstance(context.project).lookupCalculating.first { !it }
    completionSpan.end()
  }

  /**
   * With no parent the span joins the performance-test context; otherwise it becomes a child of
   * parentSpan.
   */
  private fun startSpan(spanName: String, parentSpan: Span?): Span {
    return PerformanceTestSpan.TRACER.spanBuilder(spanName)
      .setParent(if (parentSpan == null) PerformanceTestSpan.getContext() else Context.current().with(parentSpan)).startSpan()
  }

  override fun getName(): String = NAME
}
