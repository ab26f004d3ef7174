package com.intellij.javascript.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import java.net.InetSocketAddress

/**
 * Prepares a command line so that the process it starts can be debugged.
 */
abstract class CommandLineDebugConfigurator {
  /**
   * Changes the command line in place, before the process starts.
   */
  abstract fun configureCommandLine(commandLine: GeneralCommandLine)
}

/**
 * Has the Node.js process wait for the debugger on the address before it runs the script.
 */
open class DebugPortConfigurator(val debugAddress: InetSocketAddress) : CommandLineDebugConfigurator() {
  override fun configureCommandLine(commandLine: GeneralCommandLine) {
    commandLine.parametersList.add(0, "--inspect-brk=${debugAddress.hostString}:${debugAddress.port}")
  }
}
