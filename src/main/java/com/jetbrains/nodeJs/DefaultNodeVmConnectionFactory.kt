/*
 * Supplies the Node.js debugger with a new Chrome-protocol (WIP) remote VM connection each time
 * one is requested.
 */
package com.jetbrains.nodeJs

import com.intellij.javascript.nodejs.debug.NodeVmConnectionFactory
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import org.jetbrains.debugger.connection.RemoteVmConnection

class DefaultNodeVmConnectionFactory : NodeVmConnectionFactory {
  override fun createVmConnection(): RemoteVmConnection<*> = WipRemoteVmConnection()
}
