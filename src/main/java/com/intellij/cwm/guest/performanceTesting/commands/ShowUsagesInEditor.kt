/*
 * Triggers the ShowUsages action from the focused component while the given OpenTelemetry context
 * is current. It requires a selected text editor and raises the backend usages page size to the
 * maximum. It registers the caller's deferred as the result sink and then performs the action. The
 * started span and its scope go back through the refs, so the caller must end the span and close
 * the scope once the usages arrive.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.cwm.guest.performanceTesting.proxy.BackendAdvancedSettings
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.usages.Usage
import com.jetbrains.rdclient.usages.popup.FrontendShowUsagesManager
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.context.Context
import io.opentelemetry.context.Scope
import java.util.concurrent.Future
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

internal suspend fun showUsagesInEditor(currentOTContext: Context,
                                        project: Project,
                                        usagesDeferred: CompletableDeferred<Future<Collection<Usage>>>,
                                        spanRef: Ref.ObjectRef<Span>,
                                        spanBuilder: SpanBuilder,
                                        scopeRef: Ref.ObjectRef<Scope>) {
  currentOTContext.makeCurrent().use {
    // Fails immediately when no text editor is selected.
    val editor = project.serviceAsync<FileEditorManager>().selectedTextEditor ?: throw Exception("No editor is opened")

    // setting the usages page size limit to the maximum
    BackendAdvancedSettings.setInt("ide.usages.page.size", Int.MAX_VALUE)

    // getting data from focused component
    val focusedComponent = IdeFocusManager.findInstance().focusOwner
    val dataContext = DataManager.getInstance().getDataContext(focusedComponent)
    val action = serviceAsync<ActionManager>().getAction("ShowUsages")
    // The event is built from the focused component's data context, so the action sees what the
    // focused component exposes.
    val event = AnActionEvent.createFromAnAction(action, null, "keyboard shortcut", dataContext)

    // setting a result sink that will be used to handle incoming results
    service<FrontendShowUsagesManager>().setSink(usagesDeferred)

    // starting a span and saving it to measure later
    spanRef.element = spanBuilder.startSpan()
    // The span is started and made current before the action runs, so the measured time covers the
    // whole action.
    scopeRef.element = spanRef.element!!.makeCurrent()

    // Results reach usagesDeferred through the sink registered above, not through a return value.
    action.actionPerformed(event)

  }
}
