// Stand-in for the WIP (DevTools protocol) library: Page domain commands.
package org.jetbrains.wip.protocol.page

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jetbrains.wip.protocol.WipVoidRequest

class Reload(ignoreCache: Boolean = false) : WipVoidRequest("Page.reload", buildJsonObject { put("ignoreCache", ignoreCache) })

/** Closes the page (its tab). */
class Close : WipVoidRequest("Page.close")

/** Opens the URL in the page. */
class Navigate(url: String) : WipVoidRequest("Page.navigate", buildJsonObject { put("url", url) })
