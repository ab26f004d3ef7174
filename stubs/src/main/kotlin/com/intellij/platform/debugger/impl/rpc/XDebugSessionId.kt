// Stand-in for the host platform: the id of a debug session across the RPC boundary.
package com.intellij.platform.debugger.impl.rpc

import java.util.UUID

data class XDebugSessionId(val uid: UUID)
