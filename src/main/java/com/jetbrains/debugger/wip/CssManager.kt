package com.jetbrains.debugger.wip

import com.intellij.javascript.debugger.sourcemap.loadSourceMap
import com.intellij.util.Url
import com.intellij.util.Urls
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.Enable
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData

/** A style sheet of the page: where it was loaded from and its source map, if it has one. */
class StyleSheet(val url: Url, val sourceMap: SourceMap?)

/** The page's style sheets, by the ids the CSS domain gives them, once it is enabled. */
class CssManager(private val debugProcess: ChromeDebugProcess) {
  /**
   * Concurrent because the event listener writes entries while other code may read the map.
   */
  val idToStyleSheet: MutableMap<String, StyleSheet> = ConcurrentHashMap()

  /** Enables the CSS domain of the main VM; the style sheets the page adds from then on are kept. */
  fun enable() {
    val vm = debugProcess.mainVm as WipVm
    // The listener is registered before Enable is sent, so the style sheets the domain reports
    // right after enabling are not missed.
    vm.commandProcessor.addEventListener(StyleSheetAddedEventData.METHOD) { data ->
      val header = StyleSheetAddedEventData(data).header()
      // An empty source URL has nothing to parse, and such a sheet is not kept.
      if (header.sourceURL().isEmpty()) return@addEventListener
      val url = Urls.parseEncoded(header.sourceURL())
      idToStyleSheet[header.styleSheetId()] = StyleSheet(url, header.sourceMapURL?.let { loadSourceMap(url, it, debugProcess) })
    }
    vm.commandProcessor.send(Enable())
  }
}
