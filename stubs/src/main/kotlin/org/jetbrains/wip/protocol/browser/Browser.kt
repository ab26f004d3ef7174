// Stand-in for the WIP (DevTools protocol) library: Browser domain commands.
package org.jetbrains.wip.protocol.browser

import org.jetbrains.wip.protocol.WipVoidRequest

/** Closes the browser (all its pages). */
class Close : WipVoidRequest("Browser.close")
