/*
 * Adapter that exposes the process's onStart as a function taking the started WipVm.
 */
package com.jetbrains.debugger.wip

import org.jetbrains.wip.WipVm

internal class VmStartListener(process: ChromeDebugProcess) : (WipVm) -> Unit by process::onStart
