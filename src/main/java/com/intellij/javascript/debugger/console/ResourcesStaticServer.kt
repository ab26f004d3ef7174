/*
 * Serves the web console's page, icons and fonts through the IDE's built-in HTTP server, under a
 * fixed first path segment. `isSupported` claims matching URIs. `process` splits the rest of the
 * path into a resource kind and a file name. `sendResource` then streams a plugin file, a JDK font
 * or an icon painted to an image. Icons supplied by console views are registered with
 * `cacheIconId` and dropped with `clearConsoleCaches`; the id counter, both maps and the
 * `lastModified` stamp live in the companion and are shared by every view.
 */
package com.intellij.javascript.debugger.console

import com.intellij.icons.AllIcons
import com.intellij.idea.AppMode
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.ui.paint.PaintUtil
import com.intellij.ui.scale.ScaleContext
import com.intellij.util.IconUtil
import com.intellij.util.PathUtil
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.UIUtil
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedStream
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import javax.imageio.ImageIO
import javax.swing.Icon
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.FileResponses
import org.jetbrains.io.Responses

@Suppress("SpellCheckingInspection")
internal class ResourcesStaticServer : HttpRequestHandler() {
  private enum class ResourceKind {
    FRONTEND_RESOURCE,
    ICON,
    FONT
  }

  /**
   * Both checks must pass: the base handler must accept the request and the raw URI must begin
   * with `PREFIX`. `process` relies on this and throws if the decoded path lacks the prefix.
   */
  override fun isSupported(request: FullHttpRequest): Boolean {
    if (super.isSupported(request)) {
      val uri = request.uri()
      if (uri.startsWith(PREFIX)) {
        return true
      }
    }
    return false
  }

  /**
   * Returns true on every path that does not throw, so the request counts as handled even when a
   * 404 is sent.
   */
  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val path = urlDecoder.path()
    if (!path.startsWith(PREFIX)) {
      throw IllegalStateException("prefix should have been checked by #isSupported")
    }
    // `PREFIX` ends with a slash, so the remainder starts at the first segment:
    // "frontend/icons/0_x" splits to ["frontend", "icons", "0_x"].
    val payLoad = path.substring(PREFIX.length).split('/')
    val fileName = payLoad.last()
    if (!PathUtil.isValidFileName(fileName)) {
      LOG.error("Invalid file name $fileName")
      Responses.send(HttpResponseStatus.NOT_FOUND, context.channel(), request)
      return true
    }
    // Two segments such as ["frontend", "console.html"] give `FRONTEND_RESOURCE`. Three segments
    // with "icons" or "fonts" in the middle give `ICON` or `FONT`. Any other shape is answered
    // 404.
    val kind = when {
      payLoad.size == 2 && payLoad[0] == FRONTEND_DIR -> {
        ResourceKind.FRONTEND_RESOURCE
      }
      payLoad.size == 3 && payLoad[0] == FRONTEND_DIR && payLoad[1] == ICONS_DIR -> {
        ResourceKind.ICON
      }
      payLoad.size == 3 && payLoad[0] == FRONTEND_DIR && payLoad[1] == FONTS_DIR -> {
        ResourceKind.FONT
      }
      else -> {
        LOG.error("Invalid path $path")
        Responses.send(HttpResponseStatus.NOT_FOUND, context.channel(), request)
        return true
      }
    }
    sendResource(request, context.channel(), kind, fileName)
    return true
  }

  companion object {
    /**
     * Every URL this handler serves starts with this segment; `getStaticUrl` puts it in front of
     * each static path.
     */
    private const val PREFIX = "/a03365f2-eea1-451a-ad19-6dae9187a990/"
    private const val FRONTEND_DIR = "frontend"
    private const val ROOT = "$FRONTEND_DIR/"
    private const val MAIN = ROOT + "console.html"
    private const val ICONS_DIR = "icons"
    const val FONTS_DIR = "fonts"
    private val LOG = Logger.getInstance(ResourcesStaticServer::class.java)
    /**
     * Sent to `FileResponses.prepareSend` as the resource timestamp; it only changes in internal
     * mode.
     */
    private var lastModified: Long = 0
    /**
     * Keys are compound ids of the form "n_id", where n is the owning view's number from
     * `consoleId`.
     */
    private val iconIdCache: MutableMap<String, WebConsoleHistoryView> = HashMap()
    private val consoleId: MutableMap<WebConsoleHistoryView, Int> = HashMap()
    private var consoleIdCounter = 0

    /**
     * Finds the registered handler extension; `!!` throws if none is registered.
     */
    val instance: ResourcesStaticServer
      get() = HttpRequestHandler.EP_NAME.findExtension(ResourcesStaticServer::class.java)!!

    fun getMainUrl(): String {
      return getStaticUrl(MAIN + "?internal=" + ApplicationManager.getApplication().isInternal)
    }

    /**
     * The first view gets number 0, so id "x" becomes "0_x" and "icons/0_x" is returned. Relative
     * to the page under frontend/, that path resolves to frontend/icons/0_x, which `process` reads
     * as `ICON`. A second view gets number 1.
     */
    internal fun cacheIconId(console: WebConsoleHistoryView, id: String): String {
      if (!consoleId.containsKey(console)) {
        consoleId[console] = consoleIdCounter++
      }
      val compoundId = consoleId[console].toString() + "_" + id
      iconIdCache[compoundId] = console
      return ICONS_DIR + '/' + compoundId
    }

    /**
     * The counter is not reset, so a view registered later never reuses a freed number.
     */
    internal fun clearConsoleCaches(console: WebConsoleHistoryView) {
      iconIdCache.entries.removeIf { e: Map.Entry<String?, WebConsoleHistoryView?> -> e.value == console }
      consoleId.remove(console)
    }

    private fun getIcon(fileName: String): Icon? {
      val view = iconIdCache[fileName]
      // Drops the view number: "0_x" asks the cached view for "x".
      return view?.getCachedIcon(fileName.substringAfter("_"))
    }

    private fun getStaticUrl(staticPath: String): String {
      return "http://localhost:" + BuiltInServerManager.getInstance().port + PREFIX + staticPath
    }

    private fun sendResource(request: HttpRequest, channel: Channel, kind: ResourceKind, fileName: String) {
      // If the result is null, the method returns without writing anything more.
      val response = FileResponses.prepareSend(request, channel, lastModified, fileName, EmptyHttpHeaders.INSTANCE) ?: return
      Responses.addKeepAliveIfNeeded(response, request)
      try {
        val resourceAsStream: InputStream? = if (kind == ResourceKind.ICON) {
          getIconStream(fileName)
        }
        else if (kind == ResourceKind.FONT) {
          getFontStream(fileName)
        }
        else {
          val frontendDirPrefix = "webConsole"
          // Frontend files are read from the plugin's "webConsole" folder; the plugin directory
          // name differs when running from a dev build.
          val path = JSPluginPathManager.getPluginResource(WebConsoleHistoryView::class.java, "$frontendDirPrefix/$fileName",
                                                           if (AppMode.isRunningFromDevBuild()) "javascript-debugger" else "JavaScriptDebugger")
          // In internal mode caching is turned off and the stamp is bumped, so each later response
          // carries a newer timestamp.
          if (ApplicationManager.getApplication().isInternal) {
            response.headers()[HttpHeaderNames.CACHE_CONTROL] = "no-cache, must-revalidate"
            lastModified++
          }
          Files.newInputStream(path)
        }
        resourceAsStream.use { resource ->
          if (resource == null) {
            if (kind == ResourceKind.ICON) {
              Responses.send(HttpResponseStatus.NOT_FOUND, channel, request)
            }
            LOG.error("$kind $fileName not found, jarPath: ${PathUtil.getJarPathForClass(WebConsoleHistoryView::class.java)}")
            return
          }
          // The headers are always written; the body is streamed only for requests other than
          // HEAD.
          channel.write(response)
          if (request.method() !== HttpMethod.HEAD) {
            channel.writeAndFlush(ChunkedStream(resource))
          }
        }
      }
      catch (e: IOException) {
        // A resource that can't be opened, such as a missing font or frontend file, is answered 404.
        LOG.warn("$kind $fileName can't be read", e)
        Responses.send(HttpResponseStatus.NOT_FOUND, channel, request)
        return
      }
      // Runs after a written resource, so each response ends with an empty last chunk and the
      // connection is then closed.
      channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT).addListener(ChannelFutureListener.CLOSE)
    }

    private fun getFontStream(fileName: String): InputStream {
      // Fonts come from the running JDK's lib/fonts directory.
      val fontPath = Paths.get(System.getProperty("java.home"), "lib/fonts", fileName)
      return Files.newInputStream(fontPath, StandardOpenOption.READ)
    }

    private fun getIconStream(fileName: String): InputStream? {
      // Fixed names map to platform icons; any other name is looked up in the per-view cache, and
      // a miss returns null.
      val icon: Icon = when (fileName) {
        "prompt.png" -> AllIcons.Debugger.PromptInputHistory
        "evaluationResult.png" -> AllIcons.Debugger.EvaluationResult
        "info.png" -> UIUtil.getBalloonInformationIcon()
        "warning.png" -> UIUtil.getBalloonWarningIcon()
        "error.png" -> UIUtil.getBalloonErrorIcon()
        "node-collapsed.png" -> UIUtil.getTreeNodeIcon(false, false, false)
        "node-expanded.png" -> UIUtil.getTreeNodeIcon(true, false, false)
        "node-collapsed-selected.png" -> UIUtil.getTreeNodeIcon(false, true, true)
        "node-expanded-selected.png" -> UIUtil.getTreeNodeIcon(true, true, true)
        else -> getIcon(fileName) ?: return null
      }
      val output = ByteArrayOutputStream()
      // Scaled by the editor's console font size so that icons match the console text.
      val scaledIcon = IconUtil.scaleByFont(icon, null, EditorColorsManager.getInstance().globalScheme.consoleFontSize)
      val image = ImageUtil.createImage(ScaleContext.create(), scaledIcon.iconWidth, scaledIcon.iconHeight,
                                        BufferedImage.TYPE_INT_ARGB, PaintUtil.RoundingMode.FLOOR)
      scaledIcon.paintIcon(null, image.graphics, 0, 0)
      // The image format comes from the extension: "error.png" is written as "png".
      ImageIO.write(ImageUtil.toBufferedImage(image), fileName.substringAfterLast("."), output)
      return ByteArrayInputStream(output.toByteArray())
    }
  }
}
