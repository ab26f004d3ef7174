package com.jetbrains.debugger.wip

/**
 * Three termination choices: whole process, only the tab, or nothing.
 */
enum class BrowserTerminationPolicy {
  WholeProcess,
  OnlyTab,
  DoNothing,
}
