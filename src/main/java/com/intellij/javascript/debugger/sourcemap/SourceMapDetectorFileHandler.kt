/*
 * Serves a .js file from the built-in web server while JavaScript debug sessions are running,
 * first handing the script's source map to those sessions. The handler resolves the source map
 * reference against the script's request URL and maps that URL back to a file in the project. It
 * reads the map once and decodes it separately for each debug process. The file is sent only after
 * every promise collected from sourceMapFound has been processed.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LOG
import com.intellij.javascript.debugger.JsFileUtil
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.util.SmartList
import com.intellij.util.Urls
import com.intellij.util.io.getHost
import com.intellij.util.io.getUriScheme
import com.intellij.util.io.readChars
import com.intellij.xdebugger.XDebuggerManager
import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import org.jetbrains.builtInWebServer.PathInfo
import org.jetbrains.builtInWebServer.WebServerFileHandler
import org.jetbrains.builtInWebServer.WebServerPathToFileManager
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.io.FileResponses

class SourceMapDetectorFileHandler : WebServerFileHandler() {
  override fun process(pathInfo: PathInfo,
                       canonicalPath: CharSequence,
                       project: Project,
                       request: FullHttpRequest,
                       channel: Channel,
                       projectNameIfNotCustomHost: String?,
                       extraHeaders: HttpHeaders): Boolean {
    val ioFile = pathInfo.ioFile
    if (ioFile != null && ioFile.fileName.toString().endsWith(".js", true)) {
      val processes = XDebuggerManager.getInstance(project)
        .getDebugProcesses(JavaScriptDebugProcess::class.java)
      // With no JavaScript debug process there is nobody to notify, so the handler declines before
      // reading the file.
      if (processes.isEmpty()) {
        return false
      }

      val sourceMapUrl = getSourceMapUrl(ioFile) ?: return false
      val host = request.getHost() ?: return false

      // Rebuilds the script's own URL from the channel scheme, the Host header and the request
      // path, so a relative source map reference can resolve against it.
      val scriptUrl = Urls.newUrl(channel.getUriScheme(), host, getRequestPath(canonicalPath, projectNameIfNotCustomHost))
      val parsedUrl = canonicalizeUrl(sourceMapUrl, referrer = scriptUrl)
      if (!JsFileUtil.isOnBuiltInWebServer(parsedUrl)) {
        return false
      }

      val path = parsedUrl.getPath()
      // For project "app", path "/app/maps/a.js.map" gives "maps/a.js.map", while "/application/x"
      // is rejected because index 4 must be '/'. With no project name, only the leading slash is
      // dropped.
      var sourceMapFileRelativePath = if (projectNameIfNotCustomHost == null) {
        path.substring(1)
      }
      else if (path.length > projectNameIfNotCustomHost.length + 1 && path.startsWith(projectNameIfNotCustomHost, 1) && path.get(1 + projectNameIfNotCustomHost.length) == '/') {
        path.substring(2 + projectNameIfNotCustomHost.length)
      }
      else {
        LOG.debug { "SourceMap $parsedUrl doesn't belong to current project $projectNameIfNotCustomHost" }
        return false
      }

      val sourceMapFile = WebServerPathToFileManager.getInstance(project).getPathInfo(sourceMapFileRelativePath)?.ioFile ?: return false
      val sourceMapData = sourceMapFile.readChars()
      val promises = SmartList<Promise<*>>()
      for (debugProcess in processes) {
        // Skips processes that use only local files, or that already hold a preloaded map for this
        // script URL, so a repeated request does not register the map twice.
        if (debugProcess.isFilesOnlyInLocalFileSystem || debugProcess.preloadedSourceMaps.containsScript(scriptUrl)) {
          continue
        }

        val sourceMap = debugProcess.decodeSourceMap(sourceMapData, scriptUrl, true) ?: continue
        debugProcess.preloadedSourceMaps.add(parsedUrl, sourceMap, scriptUrl)
        // mainVm is asserted non-null and throws if it is missing.
        debugProcess.sourceMapFound(debugProcess.mainVm!!, sourceMap, null, scriptUrl, promises)
      }

      // onProcessed runs whether the promises resolve or reject, so the file is still sent after a
      // failure.
      Promises.all(promises).onProcessed {
        FileResponses.sendFile(request, channel, ioFile, extraHeaders)
      }
      return true
    }
    return false
  }
}
