/*
 * Turns URLs in console output that point at the local machine into links that either open
 * normally or start a JavaScript debug session. applyFilter rejects lines cheaply before the base
 * URL scan, and buildHyperlinkInfo wraps only the URLs that start with a debuggable prefix. The
 * hover callbacks store the hovered component and link bounds in currentLink, which the
 * plain-click path reads to anchor a tooltip hinting at the modifier click. A modifier click
 * instead calls startJavaScriptDebugRunConfiguration, which runs a matching JavaScript Debug
 * configuration, offers a popup when several match, or creates a temporary one.
 */
@file:JvmName("JSDebuggerUrlFilterKt")

package com.intellij.javascript.debugger.autoAttach

import com.intellij.execution.RunManager
import com.intellij.execution.compound.ConfigurationSelectionUtil
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.filters.Filter.Result
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.HyperlinkWithHoverInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.IdeEventQueue
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.javascript.debugger.statistics.JavaScriptDebuggerEntrypointUsageCounter
import com.intellij.openapi.client.ClientSystemInfo
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.Disposer
import com.intellij.ui.BalloonImpl
import com.intellij.ui.GotItTooltip
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import kotlin.math.min
import org.jetbrains.annotations.ApiStatus

internal class JSDebuggerUrlFilter(project: Project) : UrlFilter(project) {
  /**
   * Shared by every link this filter creates, so it holds whichever link was hovered last;
   * onMouseEntered sets it, onMouseExited clears it, and showNotification shows nothing while it
   * is null.
   */
  private var currentLink: Pair<JComponent, Rectangle>? = null

  override fun applyFilter(line: String, entireLength: Int): Result? {
    if (!line.contains("://") || DEBUGGABLE_URL_PREFIXES.none { prefix -> line.contains(prefix) }) {
      return null
    }
    return super.applyFilter(line, entireLength)
  }

  override fun buildHyperlinkInfo(url: String): HyperlinkInfo {
    val baseHyperlinkInfo = super.buildHyperlinkInfo(url)
    // URLs that don't start with one of the prefixes keep the plain link behavior from the base
    // filter.
    if (!isDebuggableUrl(url)) {
      return baseHyperlinkInfo
    }
    // Logged each time a debuggable link is built, that is once per matched URL, not per click.
    JavaScriptDebuggerEntrypointUsageCounter.logDebuggableUrlShown()
    return JSDebuggerStarterHyperlinkInfo(url, baseHyperlinkInfo)
  }

  inner class JSDebuggerStarterHyperlinkInfo(val url: String, private val baseHyperlinkInfo: HyperlinkInfo) : HyperlinkWithHoverInfo {
    override fun navigate(project: Project) {
      val currentEvent = IdeEventQueue.getInstance().trueCurrentEvent
      // Debugging starts only on a mouse click with both the control key (as
      // UIUtil.isControlKeyDown defines it) and Shift held; a plain click or a non-mouse
      // navigation takes the else branch.
      if (currentEvent is MouseEvent && UIUtil.isControlKeyDown(currentEvent) && currentEvent.isShiftDown) {
        JavaScriptDebuggerEntrypointUsageCounter.logDebuggableUrlClicked()
        startJavaScriptDebugRunConfiguration(project, url)
      }
      else {
        // The hint is shown before the URL is opened through the base info, and it only appears
        // while the pointer is still over a link.
        showNotification(project)
        baseHyperlinkInfo.navigate(project)
      }
    }

    private fun showNotification(project: Project) {
      val currentLink = this@JSDebuggerUrlFilter.currentLink ?: return
      // Parented to the project so the tooltip's resources go away with the project at the latest;
      // if the tooltip cannot be shown, the disposable is disposed at once.
      val notificationDisposable = Disposer.newDisposable(project, "js.debugger.terminal.start.debugger.from.url")
      GotItTooltip("js.debugger.terminal.start.debugger.from.url",
                   JSDebuggerBundle.message("js.debugger.terminal.start.debugger.from.url", if (ClientSystemInfo.isMac()) "Cmd" else "Ctrl"),
                   notificationDisposable)
        .withPosition(Balloon.Position.above)
        .withLink(JSDebuggerBundle.message("js.debugger.terminal.start.debugger.from.url.more")) {
          HelpManager.getInstance().invokeHelp("wsStartJSDebugFromTerminal")
        }
        .let {
          if (it.canShow()) {
            it.show(currentLink.first) { _, balloon ->
              val balloonImpl = balloon as BalloonImpl
              val bounds = currentLink.second
              // when the balloon is placed below the link, point at the link's bottom edge
              val shiftY = if (BalloonImpl.getAbstractPositionFor(Balloon.Position.below) != balloonImpl.position) 0 else bounds.height
              // The arrow points at most 20 scaled pixels into the link, or at its middle if it is
              // narrower: with x=100 at scale 1, width 30 gives x=115 and width 100 gives x=120.
              Point(bounds.x + min(JBUIScale.scale(20), bounds.width / 2), bounds.y + shiftY)
            }
          }
          else {
            Disposer.dispose(notificationDisposable)
          }
        }
    }

    override fun onMouseEntered(hostComponent: JComponent, linkBounds: Rectangle) {
      currentLink = hostComponent to linkBounds
    }

    override fun onMouseExited() {
      currentLink = null
    }
  }
}

/**
 * Used as substrings in applyFilter but as prefixes in isDebuggableUrl.
 */
val DEBUGGABLE_URL_PREFIXES = arrayOf("http://localhost", "http://127.0.0.1", "http://[::1]",
                                      "https://localhost", "https://127.0.0.1", "https://[::1]")

@ApiStatus.Internal
fun isDebuggableUrl(url: String): Boolean = DEBUGGABLE_URL_PREFIXES.any { url.startsWith(it) }

@ApiStatus.Internal
fun startJavaScriptDebugRunConfiguration(project: Project, url: String) {
  val factory = JavascriptDebugConfigurationType.getTypeInstance()
  // Without a RunManagerImpl nothing is started.
  val runManager = RunManager.getInstance(project) as? RunManagerImpl ?: return
  val availableConfigurationSettings = runManager
    .getConfigurationSettingsList(factory)
    .filter { (it.configuration as? JavaScriptDebugConfiguration)?.uri == url }
  if (availableConfigurationSettings.size == 1) {
    ExecutionUtil.runConfiguration(availableConfigurationSettings[0], DefaultDebugExecutor.getDebugExecutorInstance())
  }
  else if (availableConfigurationSettings.size > 1) {
    val configurations = availableConfigurationSettings.map { it.configuration }
    // Each configuration picked in the popup is run with the debug executor; the target argument
    // is not used.
    val popup = ConfigurationSelectionUtil.createPopup(project, runManager, configurations) { selected, target ->
      selected.forEach { configuration ->
        runManager.findSettings(configuration)?.let { ExecutionUtil.runConfiguration(it, DefaultDebugExecutor.getDebugExecutorInstance()) }
      }
    }
    (IdeEventQueue.getInstance().trueCurrentEvent as? MouseEvent)
      ?.let { popup.show(RelativePoint(it)) }
               ?: popup.showInFocusCenter()
  }
  else {
    val configurationSettings = runManager.createConfiguration("JavaScript Debug", factory)
    configurationSettings.isTemporary = true
    (configurationSettings.configuration as JavaScriptDebugConfiguration).let {
      it.uri = url
      it.setGeneratedName()
    }
    // Added and made the selected configuration before it is run, so it shows as the current run
    // configuration.
    runManager.addConfiguration(configurationSettings)
    runManager.selectedConfiguration = configurationSettings

    ExecutionUtil.runConfiguration(configurationSettings, DefaultDebugExecutor.getDebugExecutorInstance())
  }
}
