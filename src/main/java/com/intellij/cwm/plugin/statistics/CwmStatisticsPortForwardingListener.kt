/*
 * A project-level GlobalPortListener with no members of its own, so it keeps the interface's
 * default behavior.
 */
package com.intellij.cwm.plugin.statistics

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.portForwarding.GlobalPortListener

internal class CwmStatisticsPortForwardingListener(@Suppress("unused") private val project: Project) : GlobalPortListener
