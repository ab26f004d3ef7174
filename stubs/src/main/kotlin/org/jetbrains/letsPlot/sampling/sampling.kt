// Stand-in for the lets-plot library: no sampling.
package org.jetbrains.letsPlot.sampling

val samplingNone: Any = "none"
