/*
 * Prepares and launches an NW.js app for run or debug. It first resolves the app's main page URL
 * from a --rawUrl program parameter, from a package.json in a directory, or from a packaged
 * archive that is unpacked in the background. It then builds the command line with the debug port
 * and program parameters and creates a process handler that carries the debugger connection.
 * programParametersList is shared: prepareDebug strips entries from it and configureCommandLine
 * appends what remains. startProcess runs prepareDebug before the superclass starts the process,
 * because configureCommandLine asserts that url is set when a debug port is given.
 * createProcessHandler reads vmConnection with !!, so it fails unless configureCommandLine has
 * already run with a real port.
 */
@file:JvmName("NwjsProcessStateKt")

package com.jetbrains.nwjs

import com.google.gson.stream.JsonReader
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.debugger.DebugPortConfigurator
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.DebuggableProcessState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.platform.templates.github.ZipUtil
import com.intellij.util.SystemProperties
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.io.URLUtil
import com.jetbrains.debugger.wip.WipRemoteVmConnection

import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.sourcemap.SourceResolver

internal class NwjsProcessState(configuration: NwjsRunConfiguration, environment: ExecutionEnvironment) : DebuggableProcessState<NwjsRunConfiguration>(configuration, environment) {
  private var vmConnection: WipRemoteVmConnection? = null

  @JvmField
  var url: Url? = null
  private var programParametersList: MutableList<String>? = null

  override fun startProcess(commandLine: GeneralCommandLine, debugPort: Int): Promise<ProcessHandler?> {
    // The superclass start is chained on prepareDebug's promise, so for a packaged app it waits
    // until unpacking has finished and url is set.
    return prepareDebug().thenAsync { super@NwjsProcessState.startProcess(commandLine, debugPort) }
  }

  private fun prepareDebug(): Promise<Any?> {
    initProgramParameters()

    val programParametersList = programParametersList
    var rawUrl: String? = null
    // remove the remote debugging port, the debug port is passed instead
    if (programParametersList != null && !programParametersList.isEmpty()) {
      // Parameters are removed through the iterator, so the list is changed in place without a
      // ConcurrentModificationException.
      val iterator = programParametersList.iterator()
      while (iterator.hasNext()) {
        val param = iterator.next()
        if (param.startsWith("--remote-debugging-port=")) {
          iterator.remove()
          continue
        }

        // we support custom url
        if (param.startsWith("--rawUrl=")) {
          rawUrl = param.substring("--rawUrl=".length)
          iterator.remove()
        }
      }
    }

    // Without --rawUrl, inputPath decides the source: a directory is read for its manifest, and a
    // regular file is unpacked as an archive. A missing path and any other kind of path each raise
    // a different ExecutionException.
    if (rawUrl == null) {
      val path = Paths.get(inputPath)
      if (Files.isDirectory(path)) {
        rawUrl = getMainUrlFromManifest(path)
      }
      else if (Files.isRegularFile(path)) {
        // This promise completes only from the background task, so the caller receives it while
        // still pending.
        val callback = AsyncPromise<Any?>()
        ProgressManager.getInstance().run(object : Task.Backgroundable(environment.project, JSDebuggerBundle.message("nwjs.progress.title.unpacking.nw.js.app")) {
          override fun run(indicator: ProgressIndicator) {
            try {
              val parent = Files.createTempDirectory("NW.js-idea-")
              // The archive is extracted into a new temp directory with the prefix "NW.js-idea-",
              // and its manifest is read from there.
              ZipInputStream(Files.newInputStream(path)).use { ZipUtil.unzip(indicator, parent, it, null, null, true) }
              // The main URL is resolved against the temp directory, so a relative main such as
              // "index.html" points into the unpacked copy.
              url = parseRawUrl(getMainUrlFromManifest(parent), parent)
            }
            catch (e: Exception) {
              callback.setError(e)
              LOG.error("Cannot unpack packaged app $path", e)
            }
          }

          override fun onCancel() {
            callback.setError("canceled")
          }

          override fun onSuccess() {
            callback.setResult(null)
          }
        })
        return callback
      }
      else if (!Files.exists(path)) {
        throw ExecutionException(JSDebuggerBundle.message("nwjs.error.app.doesnt.exist", path))
      }
      else {
        throw ExecutionException(JSDebuggerBundle.message("nwjs.error.unknown.file", path))
      }
    }

    // Relative URLs from --rawUrl or from a directory's manifest are resolved against inputPath.
    url = parseRawUrl(rawUrl, Paths.get(inputPath))
    return Promises.resolvedPromise()
  }

  override fun configureCommandLine(commandLine: GeneralCommandLine, debugPort: Int) {
    super.configureCommandLine(commandLine, debugPort)

    // With -1 no debug port or connection is set up, and the parameter list is parsed again from
    // the configuration, so it keeps any --remote-debugging-port or --rawUrl entries.
    if (debugPort == -1) {
      initProgramParameters()
    }
    else {
      LOG.assertTrue(url != null)
      commandLine.addParameter("--remote-debugging-port=$debugPort")

      // This path is taken only when the system property nodewebkit.use.bootstrap is true; by
      // default NwjsVmConnection is used.
      if (SystemProperties.getBooleanProperty("nodewebkit.use.bootstrap", false)) {
        // The start tab is a base64 data URL of a small HTML page titled "Loading " followed by
        // the app URL, passed to NW.js as --url.
        val startTabUrl = "data:text/html;base64," + Base64.getEncoder().encodeToString("<!DOCTYPE html><title>Loading $url</title>".toByteArray())
        commandLine.addParameter("--url=$startTabUrl")
        vmConnection = WipRemoteVmConnection(url, startTabUrl)
      }
      else {
        vmConnection = NwjsVmConnection(url)
      }
    }

    // program parameters go after the remote debugging port
    programParametersList?.let {
      commandLine.addParameters(it)
    }

    addInputPathArg(commandLine)
  }

  private fun initProgramParameters() {
    val parameters = configuration.programParameters
    // A null configuration value leaves the list null, and configureCommandLine then adds no
    // program parameters.
    programParametersList = if (parameters == null) null else ParametersListUtil.parse(parameters)
  }

  override fun createProcessHandler(commandLine: GeneralCommandLine, configurator: CommandLineDebugConfigurator?): ProcessHandler {
    return if (configurator is DebugPortConfigurator) NwjsProcessHandler(commandLine, vmConnection!!) else super.createProcessHandler(commandLine, configurator)
  }
}

internal val LOG = Logger.getInstance(NwjsProcessState::class.java)
// Chromium log lines of console messages, filtered out of stderr
internal val SKIPPED_CONSOLE_MESSAGE_PATTERN = Pattern.compile("^\\[\\d+:\\d+/\\d+:[A-Z]+:CONSOLE")

const val PACKAGE_JSON = "package.json"

/**
 * Reads only top-level keys of package.json and returns the first "main" value. It returns null
 * when there is no such key, and other values are skipped unread.
 */
private fun getMainUrl(packageJsonPath: Path): String? {
  InputStreamReader(Files.newInputStream(packageJsonPath), Charsets.UTF_8).use {
    val reader = JsonReader(it)
    reader.beginObject()
    while (reader.hasNext()) {
      if (reader.nextName() == "main") {
        return reader.nextString()
      }
      else {
        reader.skipValue()
      }
    }
    return null
  }
}

/**
 * A missing package.json raises an ExecutionException, whereas a manifest without "main" returns
 * null, which parseRawUrl then rejects.
 */
internal fun getMainUrlFromManifest(parent: Path): String? {
  val packageJsonPath = parent.resolve(PACKAGE_JSON)
  if (Files.exists(packageJsonPath)) {
    return getMainUrl(packageJsonPath)
  }
  throw ExecutionException(JSDebuggerBundle.message("nwjs.error.manifest.not.found"))
}

/**
 * Turns the main value into a Url, rejecting null, unparsable URLs and local paths that are not
 * regular files.
 */
internal fun parseRawUrl(url: String?, parentPath: Path): Url {
  if (url == null) {
    throw ExecutionException(JSDebuggerBundle.message("nwjs.error.cannot.get.main.url"))
  }

  var absoluteUrl = url
  if (!URLUtil.containsScheme(url) && !SourceResolver.isAbsolute(url)) {
    absoluteUrl = "file://$parentPath/$url"
  }

  val parsedUrl = Urls.parseEncoded(absoluteUrl) ?: throw ExecutionException(JSDebuggerBundle.message("nwjs.error.cannot.parse.main.url", absoluteUrl))
  // The regular-file check runs only for local file URLs; an http URL is returned without any
  // check.
  if (parsedUrl.isInLocalFileSystem) {
    val mainFile = Paths.get(parsedUrl.path)
    if (!Files.isRegularFile(mainFile)) {
      throw ExecutionException(JSDebuggerBundle.message("nwjs.error.main.file.not.valid"))
    }
  }
  return parsedUrl
}
