// Stand-in for the host platform: a usage statistics event without fields; logging prints and keeps it.
package com.intellij.internal.statistic.eventLog.events;

import host.Host;

public final class EventId {
  private final String myId;

  public EventId(String id) { myId = id; }

  /**
   * Only goes to the host log here; the platform records it in the usage statistics event log.
   */
  public void log() { Host.INSTANCE.log("Usage event " + myId); }
}
