// Stand-in for the performance-testing plug-in: its script runners (the local one runs lines through the registered
// command providers; the backend's one is reached through the driver), the command factory type and the test spans,
// which are recorded and printed when they end.
package com.jetbrains.performancePlugin

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter
import com.intellij.openapi.vfs.LocalFileSystem
import host.Host
import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import io.opentelemetry.sdk.trace.ReadWriteSpan
import io.opentelemetry.sdk.trace.ReadableSpan
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.SpanProcessor
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

typealias CreateCommand = (String, Int) -> PlaybackCommandCoroutineAdapter

interface PerformancePlaybackRunner {
  fun runScript(project: Project, script: String)
}

/** The host's own command provider. */
open class BaseCommandProvider : CommandProvider {
  override fun getCommands(): Map<String, CreateCommand> = emptyMap()
}

/** Runs the script's command lines one after another with the commands the registered providers name; stops at a failed command. */
class LocalPlaybackRunner : PerformancePlaybackRunner {
  override fun runScript(project: Project, script: String) {
    val commands = CommandProvider.EP_NAME.extensionList.flatMap { it.commands.entries }.associate { it.key to it.value }
    for ((index, line) in script.lines().withIndex()) {
      if (!line.startsWith("%")) continue
      val create = commands[line.substringBefore(" ")]
      if (create == null) {
        Host.log("Unknown command: $line")
        return
      }
      try {
        create(line, index + 1).execute(PlaybackContext(project)).get()
      }
      catch (e: ExecutionException) {
        Host.log("Failed: $line: ${e.cause?.message ?: e.cause}")
        return
      }
      Host.log("Done: $line")
    }
  }
}

/** The backend's script runner, called through the driver: runs the lines on the backend's pool. */
@Service
class BackendPlaybackRunner {
  fun runScript(script: String): Future<*> = CompletableFuture.runAsync {
    for (line in script.lines().filter { it.startsWith("%") }) {
      if (line.startsWith("%reloadFiles ")) {
        for (path in line.removePrefix("%reloadFiles ").split(' ')) {
          val file = LocalFileSystem.getInstance().findFileByNioFile(Path.of(path)) ?: error("Backend: no file $path")
          FileDocumentManager.getInstance().reloadFromDisk(FileDocumentManager.getInstance().getDocument(file))
        }
      }
      Host.log("Backend ran: $line")
    }
  }
}

object PerformanceTestSpan {
  private val provider = SdkTracerProvider.builder().addSpanProcessor(object : SpanProcessor {
    override fun onStart(parentContext: Context, span: ReadWriteSpan) = Unit
    override fun isStartRequired() = false
    override fun onEnd(span: ReadableSpan) {
      val data = span.toSpanData()
      val attributes = data.attributes.asMap().entries.joinToString("") { " ${it.key.key}=${it.value}" }
      Host.log("Span ${span.name}: ${TimeUnit.NANOSECONDS.toMillis(span.latencyNanos)} ms$attributes")
    }
    override fun isEndRequired() = true
  }).build()

  @JvmField
  val TRACER: Tracer = provider.get("performance-testing")

  fun getTracer(noop: Boolean): Tracer = if (noop) OpenTelemetry.noop().getTracer("performance-testing") else TRACER

  fun getContext(): Context = Context.current()
}
