/*
 * Runs the NW.js process and holds its debugger connection. It drops stderr chunks that are
 * Chromium console log lines, such as one starting "[12:34/56:INFO:CONSOLE", before they reach the
 * colored output.
 */
package com.jetbrains.nwjs

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.util.Key
import com.jetbrains.debugger.wip.WipRemoteVmConnection

import kotlin.jvm.JvmField

class NwjsProcessHandler(commandLine: GeneralCommandLine, @JvmField val vmConnection: WipRemoteVmConnection) : KillableColoredProcessHandler(commandLine) {
  override fun coloredTextAvailable(text: String, outputType: Key<Any>) {
    // Empty text is ruled out first so get(0) cannot throw, and the '[' check avoids running the
    // regex on most lines.
    if (outputType === ProcessOutputTypes.STDERR && !text.isEmpty() && text.get(0) == '[' && SKIPPED_CONSOLE_MESSAGE_PATTERN.matcher(text).find()) {
      return
    }
    super.coloredTextAvailable(text, outputType)
  }
}
