/*
 * Lets a plain run profile state be used where a debuggable one is expected, forwarding execute
 * and its configurator to the state cast to NodeLocalDebuggableRunProfileState; a state of any
 * other kind throws ClassCastException.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfileState
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.javascript.nodejs.debug.NodeLocalDebuggableRunProfileState
import org.jetbrains.concurrency.Promise

class NodeDebugStateAdapter(private val state: RunProfileState) : NodeDebuggableRunProfileState {
  override fun execute(configurator: CommandLineDebugConfigurator): Promise<ExecutionResult> {
    return (state as NodeLocalDebuggableRunProfileState).execute(configurator)
  }
}
