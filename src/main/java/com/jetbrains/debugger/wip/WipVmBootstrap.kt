package com.jetbrains.debugger.wip

import com.intellij.util.Url
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jetbrains.concurrency.Promise
import org.jetbrains.wip.WipVm

/**
 * Brings a connected page VM to the page to debug.
 */
class WipVmBootstrap(private val vm: WipVm) {
  /**
   * Navigates the page to [url] once the page has answered the commands sent before (the breakpoints): the page
   * answers in order, while the browser navigates at once and may move the page to another process meanwhile. The VM
   * keeps [url] as its current URL.
   */
  fun navigate(url: Url): Promise<*> {
    vm.currentUrl = url
    return vm.commandProcessor.send("Runtime.evaluate", buildJsonObject { put("expression", "0") }).thenAsync {
      vm.commandProcessor.send("Page.navigate", buildJsonObject { put("url", url.toExternalForm()) })
    }
  }
}
