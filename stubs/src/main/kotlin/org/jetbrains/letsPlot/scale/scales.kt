// Stand-in for the lets-plot library: the y-axis limits.
package org.jetbrains.letsPlot.scale

import org.jetbrains.letsPlot.intern.Feature

fun ylim(limits: Pair<Number?, Number?>): Feature = Feature("ylim", mapOf("limits" to limits.toList()))
