// Stand-in for the charts plug-in: a chart's axes settings.
package com.intellij.charts.core.axes.settings

class AxesSettings
