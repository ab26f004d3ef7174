// Stand-in for the database plug-in: the colours of the column-statistics histogram.
package com.intellij.database.run.ui.table.statisticsPanel;

public final class HistogramSettings {
  public static final String TOOLTIP_BACKGROUND = "#F7F7F7";
  public static final String TOOLTIP_FOREGROUND = "#000000";
  public static final String BAR_FILL_COLOR = "#5B9BD5";
  public static final String LABEL_COLOR_GRAY = "#8C8C8C";
}
