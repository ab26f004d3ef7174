// Stand-in for the lets-plot library: a new plot.
package org.jetbrains.letsPlot

import org.jetbrains.letsPlot.intern.Plot

fun letsPlot(): Plot = Plot()
