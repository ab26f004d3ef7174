/*
 * A local WIP VM connection that is not disposed when closed.
 */
package com.jetbrains.nodeJs

import com.jetbrains.debugger.wip.WipLocalVmConnection

class NodeLocalVmConnection : WipLocalVmConnection() {
  override fun shouldDisposeOnClose(): Boolean = false
}
