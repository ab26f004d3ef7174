/*
 * Opens a file in the guest client during a performance test and times the steps with nested
 * tracing spans. The command asks the backend to navigate to the path, then suspends on a lock
 * until the code analyzer reports a finished pass for an editor whose path ends with the requested
 * one. One message bus connection carries two listeners: opening a file ends the client span and
 * starts the analysis span, and a matching analysis result ends that span and releases the lock.
 * If the option is set, it then waits for the traffic light to render before ending the top span.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.cwm.guest.performanceTesting.util.TrafficLightWaiter
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.jetbrains.performancePlugin.PerformanceTestSpan
import com.jetbrains.performancePlugin.commands.OpenFileCommand
import com.jetbrains.performancePlugin.commands.PerformanceCommandCoroutineAdapter
import com.jetbrains.rd.platform.codeWithMe.editors.GuestNavigationService
import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Context
import kotlinx.coroutines.sync.Mutex

class OpenFileOnClientCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line) {

    companion object {
        const val NAME = "openFile"
    }

    override fun getName() = NAME

    override suspend fun doExecute(context: PlaybackContext) {
        val options = extractCommandArgument("%openFile").let { OpenFileCommand.getOptions(it) }

        // Parsed options win; otherwise the second space-separated token of the text is used, so
        // "%openFile src/A.kt" yields "src/A.kt".
        val relativeFilePath = (options?.file ?: text.split(' ')[1])

        val topSpan = startSpan("openFile", null, "filePath" to relativeFilePath)

        val clientSpan = startSpan("openFileOnClient", topSpan)

        val connection = context.project.messageBus.connect()
        // The Ref passes the analysis span from the open listener to the daemon listener. If
        // analysis finishes before any file opens, the Ref is empty and nothing is ended.
        val analysisSpan = Ref<Span>()
        connection.subscribe(
            FileEditorManagerListener.FILE_EDITOR_MANAGER,
            object : FileEditorManagerListener {
                // This is not filtered by path, so any opened file triggers it.
                override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
                    clientSpan.end()
                    analysisSpan.set(startSpan("firstCodeAnalysis", topSpan))
                }
            })

        // Stays locked until code analysis has finished for the requested file
        val renderingFinishedMutex = Mutex(true)
        val systemIndependentExpectedPath = PathUtil.toSystemIndependentName(relativeFilePath)

        connection.subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC,
                             object : DaemonCodeAnalyzer.DaemonListener {
                                 override fun daemonFinished(fileEditors: Collection<FileEditor>) {
                                     // Separators are normalized first, so a relative request can
                                     // suffix-match an absolute editor path. The isLocked check
                                     // lets only the first matching run unlock.
                                     if (fileEditors.any {
                                             it.file?.path?.let { PathUtil.toSystemIndependentName(it) }
                                                 ?.endsWith(systemIndependentExpectedPath) ?: false
                                         } &&
                                         renderingFinishedMutex.isLocked) {
                                         analysisSpan.get()?.end()
                                         renderingFinishedMutex.unlock()
                                     }
                                 }
                             })

        try {
            val requestOpenFileSpan = startSpan("requestOpenFileOnHostAndTellClientWhenReady", topSpan)
            GuestNavigationService.getInstance(context.project).navigateViaBackendAsync(relativeFilePath)
            requestOpenFileSpan.end()
            // The mutex was created locked, so this suspends until the daemon listener unlocks it.
            renderingFinishedMutex.lock()

            // This is false when there are no options or the flag is absent.
            val useNewWaitForCodeAnalysisCode = options?.useNewWaitForCodeAnalysisCode ?: false

            if (useNewWaitForCodeAnalysisCode) {
                TrafficLightWaiter.waitTrafficLineRenderReady(context.project)
            }

            topSpan.end()
        }
        finally {
            // Also when the command is cancelled or fails, so neither listener outlives it.
            connection.disconnect()
        }
    }

    private fun startSpan(
        spanName: String,
        parentSpan: Span?,
        optionalAttribute: Pair<String, String>? = null
    ): Span {
        val spanBuilder = PerformanceTestSpan.TRACER.spanBuilder(spanName)
            .setParent(parentSpan?.let {
                // With a parent, the span nests under it; otherwise it hangs off the test's shared
                // context.
                Context.current().with(it)
            } ?: PerformanceTestSpan.getContext())
        optionalAttribute?.let { spanBuilder.setAttribute(it.first, it.second) }
        return spanBuilder.startSpan()
    }
}
