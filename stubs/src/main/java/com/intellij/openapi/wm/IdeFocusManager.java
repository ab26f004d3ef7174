// Stand-in for the host platform: which component has the focus.
package com.intellij.openapi.wm;

import java.awt.Component;

public final class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();
  private volatile Component myFocusOwner;

  public static IdeFocusManager findInstance() { return ourInstance; }

  public static IdeFocusManager getGlobalInstance() { return ourInstance; }

  /**
   * Runs at once here; the platform may wait for focus to settle.
   */
  public void doWhenFocusSettlesDown(Runnable runnable) { runnable.run(); }

  public Component getFocusOwner() { return myFocusOwner; }

  public void requestFocus(Component component, boolean forced) { myFocusOwner = component; }
}
