package com.jetbrains.nodeJs

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import io.netty.channel.Channel
import org.jetbrains.concurrency.Promise

/**
 * Has every Node.js process that the command line starts (and its children, through NODE_OPTIONS) open its inspector
 * on a free port, which it prints ("Debugger listening on ws://...").
 */
class NodeOptionsVariableDebugConfigurator(val debugConnectionGatewayPromise: Promise<NodeDebugConnectionGateway>) : CommandLineDebugConfigurator() {
  override fun configureCommandLine(commandLine: GeneralCommandLine) {
    // Existing options stay first. Example: "--max-old-space-size=4096" becomes
    // "--max-old-space-size=4096 --inspect=0", and port 0 has each process pick a free port.
    val options = listOfNotNull(commandLine.environment["NODE_OPTIONS"], "--inspect=0")
    commandLine.environment["NODE_OPTIONS"] = options.joinToString(" ")
  }
}

/**
 * The server channel that receives the debug ports.
 */
class NodeDebugConnectionGateway(private val serverChannel: Channel) {
  fun shutdown() {
    serverChannel.close()
  }
}
