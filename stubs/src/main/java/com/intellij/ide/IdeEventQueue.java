// Stand-in for the host platform: the event queue; it tells the input event being dispatched (the launcher's click).
package com.intellij.ide;

import java.awt.AWTEvent;

public final class IdeEventQueue {
  private static final IdeEventQueue ourInstance = new IdeEventQueue();
  private volatile AWTEvent myTrueCurrentEvent;

  public static IdeEventQueue getInstance() { return ourInstance; }

  public AWTEvent getTrueCurrentEvent() { return myTrueCurrentEvent; }

  /** Dispatches the event: the runnable handles it while it is the current one. */
  public void dispatch(AWTEvent event, Runnable handler) {
    myTrueCurrentEvent = event;
    try {
      handler.run();
    }
    finally {
      myTrueCurrentEvent = null;
    }
  }
}
