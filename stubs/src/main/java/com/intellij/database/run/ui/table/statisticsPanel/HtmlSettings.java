// Stand-in for the database plug-in: the CSS colours of the column-statistics panel.
package com.intellij.database.run.ui.table.statisticsPanel;

public final class HtmlSettings {
  public static final String COLOR_GRAY = "color: #8C8C8C;";
  public static final String COLOR_RED = "color: #E55757;";
  public static final String COLOR_BAR_FILL_COLOR = "color: #5B9BD5;";
  public static final String COLOR_TOOLTIP_FOREGROUND = "color: #000000;";
}
