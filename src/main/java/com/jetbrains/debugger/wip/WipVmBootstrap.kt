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
  /** Navigates the page to [url]; the VM keeps it as its current URL. */
  fun navigate(url: Url): Promise<*> {
    // Set before the command is sent, so the current URL changes even if the navigation then
    // fails.
    vm.currentUrl = url
    return vm.commandProcessor.send("Page.navigate", buildJsonObject { put("url", url.toExternalForm()) })
  }
}
