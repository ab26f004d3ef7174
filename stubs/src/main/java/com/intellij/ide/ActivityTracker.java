// Stand-in for the host platform: asks the UI to update its actions.
package com.intellij.ide;

public final class ActivityTracker {
  private static final ActivityTracker ourInstance = new ActivityTracker();

  public static ActivityTracker getInstance() { return ourInstance; }

  /**
   * Does nothing here, while the platform schedules an update of the actions.
   */
  public void inc() {}
}
