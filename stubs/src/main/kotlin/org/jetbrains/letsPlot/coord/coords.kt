// Stand-in for the lets-plot library: the cartesian coordinates.
package org.jetbrains.letsPlot.coord

import org.jetbrains.letsPlot.intern.Feature

fun coordCartesian(xlim: Pair<Number?, Number?>? = null, ylim: Pair<Number?, Number?>? = null): Feature =
  Feature("coordCartesian", mapOf("xlim" to xlim?.toList(), "ylim" to ylim?.toList()))
