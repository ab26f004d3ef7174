/*
 * Defines the event log group and two counter events that the Next.js startup activities log when
 * they add a server or client run configuration; the group is registered with version 1.
 */
package com.intellij.javascript.debugger.activity

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal object NextJsConfigStatsCollector : CounterUsagesCollector() {
    private val myGroup = EventLogGroup("js.debugger.nextJs.configs", 1)

    override fun getGroup(): EventLogGroup = myGroup

    @JvmField
    val serverConfigCreated: EventId = myGroup.registerEvent("server.config.created")

    @JvmField
    val clientConfigCreated: EventId = myGroup.registerEvent("client.config.created")
}
