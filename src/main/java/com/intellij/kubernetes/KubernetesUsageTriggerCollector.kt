/*
 * Declares the Kubernetes plug-in's counter-usage event group and its two floating-toolbar events:
 * an action taken on the toolbar, and a change of its visibility together with where the change
 * came from. Callers log through the two public event objects, and the platform reads the group
 * through getGroup.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/**
 * Usage events of the Kubernetes plug-in's editor toolbar.
 */
object KubernetesUsageTriggerCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("kubernetes.usage.trigger", 1)

  /**
   * The allowed values of the action field; a new toolbar action needs its string added to this
   * list.
   */
  private val ACTION_FIELD = EventFields.String("action", listOf(
    "floating-toolbar.apply", "floating-toolbar.delete", "floating-toolbar.reload-content", "floating-toolbar.compare-with-cluster",
    "floating-toolbar.select-current-context", "floating-toolbar.select-namespace", "floating-toolbar.add-context",
    "floating-toolbar.context-menu.show", "floating-toolbar.context-menu.cancel",
  ))
  /**
   * The visibility strings are spelled apart from the enum constants, for example on-mouse-move
   * for ON_MOUSE_MOVEMENT.
   */
  private val VISIBILITY_FIELD = EventFields.String("visibility", listOf("always", "on-mouse-move", "never"))
  private val SOURCE_FIELD = EventFields.String("source", listOf("via-context-menu"))

  val FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT = GROUP.registerEvent("floating.toolbar.action.triggered", ACTION_FIELD)
  val FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT = GROUP.registerEvent("floating.toolbar.visibility.changed", VISIBILITY_FIELD, SOURCE_FIELD)

  override fun getGroup(): EventLogGroup = GROUP
}
