// Stand-in for the host platform: common texts.
package com.intellij;

public final class CommonBundle {
  /**
   * Fixed text here; the platform reads it from its localized message bundle.
   */
  public static String getErrorTitle() { return "Error"; }

  public static String settingsActionPath() { return "Settings"; }
}
