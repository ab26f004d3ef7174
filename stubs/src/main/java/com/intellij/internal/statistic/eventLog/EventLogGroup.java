// Stand-in for the host platform: a group of usage statistics events.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;

public final class EventLogGroup {
  private final String myId;
  private final int myVersion;

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public String getId() { return myId; }

  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) { return new EventId1<>(myId + "." + eventId, field); }

  public <T1, T2> EventId2<T1, T2> registerEvent(String eventId, EventField<T1> field1, EventField<T2> field2) {
    return new EventId2<>(myId + "." + eventId, field1, field2);
  }
}
