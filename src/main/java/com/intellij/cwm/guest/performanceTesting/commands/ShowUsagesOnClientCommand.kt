/*
 * Runs find-usages on the client and measures it. It parses the command arguments, warns that name
 * and scope are ignored, and rejects a position argument. On the EDT it installs a sink that
 * captures the usages future, starts a span and invokes the show-usages action. It then waits up
 * to 10 seconds for the future and up to 20 minutes for its result. Afterwards it restores the
 * backend page size, ends the span and stores the usage metrics.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.cwm.guest.performanceTesting.proxy.BackendAdvancedSettings
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.usages.Usage
import com.intellij.util.application
import com.jetbrains.performancePlugin.PerformanceTestSpan
import com.jetbrains.performancePlugin.commands.FindUsagesArguments
import com.jetbrains.performancePlugin.commands.FindUsagesDumper
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import com.jetbrains.rdclient.usages.popup.FrontendShowUsagesManager
import com.sampullara.cli.Args

import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Context
import io.opentelemetry.context.Scope

import java.util.concurrent.Future

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private val log = Logger.getInstance(ShowUsagesOnClientCommand::class.java)

class ShowUsagesOnClientCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {

  override suspend fun doExecute(context: PlaybackContext) {
    val findUsagesArguments = FindUsagesArguments()
    val paramString = extractCommandArgument("%${getName()}")
    val params: MutableList<String> = mutableListOf()
    // Each "|" part is split at its first space only. For example, "a|b c d" gives the params a, b
    // and "c d".
    paramString.split("|").forEach { params.addAll(it.split(" ", limit = 2)) }
    // Fills the fields of findUsagesArguments from the flattened params.
    Args.parse(findUsagesArguments, params.toTypedArray())
    val project: Project = context.project
    val position = findUsagesArguments.position
    val expectedName = findUsagesArguments.expectedName
    if (expectedName != null) {
      log.warn("Name argument: $expectedName" +
               " is going to be ignored, because in split mode we don't have psi and know nothing about named elements")
    }
    val scope = findUsagesArguments.scope
    if (scope != null) {
      log.warn("Scope argument: $scope" +
               " is going to be ignored, because platform uses null in show usages action, see ShowUsagesAction#startFindUsages")
    }
    // Only position stops the command; name and scope just log a warning and go on.
    if (position != null) {
      throw Exception("Position argument does not work in the split mode." +
                      " Client side does not have a psi, so you should position a caret to the necessary place and invoke find usages")
    }
    // Captured before the switch to the EDT so the span started there is parented in this context.
    val currentOTContext: Context = Context.current()

    // Completed by the sink with the future the show-usages manager produces.
    val usagesFutureHolder = CompletableDeferred<Future<*>>()

    // Saved so the page size can be put back after the wait, whether or not the wait times out.
    val previousPageSize = BackendAdvancedSettings.getInt("ide.usages.page.size")

    val span: Span
    val showingUsages: Scope
    val spanBuilder = PerformanceTestSpan.getTracer(isWarmupMode()).spanBuilder("findUsagesParent")
      .setParent(PerformanceTestSpan.getContext())

    withContext(Dispatchers.EDT) {
      // The sink has to be registered before the action runs, or a future produced at once would
      // be missed.
      application.service<FrontendShowUsagesManager>().setSink { usagesFuture -> usagesFutureHolder.complete(usagesFuture) }

      span = spanBuilder.startSpan()
      showingUsages = currentOTContext.with(span).makeCurrent()

      val showUsagesAction = ActionManager.getInstance().getAction(IdeActions.ACTION_SHOW_USAGES)
      // Uses only the project data context, with no editor or caret data.
      ActionUtil.invokeAction(showUsagesAction, SimpleDataContext.getProjectContext(project), ActionPlaces.UNKNOWN, null, null)
    }
    val usagesFuture = withTimeoutOrNull(10.seconds) {
      usagesFutureHolder.await()
    }
    // Cleared before the timeout check, so a failed run leaves no sink behind.
    application.service<FrontendShowUsagesManager>().setSink(null)
    if (usagesFuture == null) {
      throw Exception("Show usages did not appear in 10 seconds")
    }
    // runInterruptible lets the 20-minute timeout interrupt the blocking get.
    val usages = withTimeoutOrNull(20.minutes) {
      @Suppress("UNCHECKED_CAST")
      runInterruptible { usagesFuture.get() as Collection<Usage> }
    }
    BackendAdvancedSettings.setInt("ide.usages.page.size", previousPageSize)
    if (usages == null) {
      throw Exception("Show usages did not finish in 20 minutes")
    }
    // The span is ended only when the usages arrived within both timeouts.
    span.end()
    showingUsages.close()
    FindUsagesDumper.storeMetricsDumpFoundUsages(usages.toMutableList(), project)
  }

  override fun getName(): String = NAME

  companion object {
    const val NAME = "findUsages"
  }
}
