// Stand-in for the lets-plot library: plots and their features (layers, scales, themes, coordinates), kept as given.
package org.jetbrains.letsPlot.intern

import java.awt.Color

open class Feature(val kind: String, val options: Map<String, Any?>) {
  open val parts: List<Feature> get() = listOf(this)

  operator fun plus(other: Feature): Feature = FeatureList(parts + other.parts)
}

class FeatureList(override val parts: List<Feature>) : Feature("list", emptyMap())

class Plot(val features: List<Feature> = emptyList()) {
  operator fun plus(other: Feature): Plot = Plot(features + other.parts)
}

/** The plot as a map of its features, each with the options it was given. */
fun Plot.toSpec(): MutableMap<String, Any> =
  mutableMapOf("kind" to "plot", "features" to features.map { mapOf("kind" to it.kind) + specOf(it.options) })

/**
 * This spec layout is the stub's own, not lets-plot's (layers, scales, theme).
 */
private fun specOf(options: Map<String, Any?>): Map<String, Any> =
  options.filterValues { it != null }.mapValues { (_, value) -> specValue(value!!) }

private fun specValue(value: Any): Any = when (value) {
  is Color -> String.format("#%02X%02X%02X", value.red, value.green, value.blue)
  is Map<*, *> -> value.entries.filter { it.value != null }.associate { it.key.toString() to specValue(it.value!!) }
  is Feature -> mapOf("kind" to value.kind) + specOf(value.options)
  else -> value
}
