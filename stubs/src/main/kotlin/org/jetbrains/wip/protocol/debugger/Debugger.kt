// Stand-in for the WIP (DevTools protocol) library: Debugger domain commands.
package org.jetbrains.wip.protocol.debugger

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jetbrains.wip.protocol.WipVoidRequest

class SetSkipAllPauses(skip: Boolean) : WipVoidRequest("Debugger.setSkipAllPauses", buildJsonObject { put("skip", skip) })
