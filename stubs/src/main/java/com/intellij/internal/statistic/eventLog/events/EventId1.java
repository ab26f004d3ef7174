// Stand-in for the host platform: a usage statistics event with one field; logging prints and keeps it.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.project.Project;
import host.Host;

public final class EventId1<T> {
  private final String myId;
  private final EventField<T> myField;

  public EventId1(String id, EventField<T> field) {
    myId = id;
    myField = field;
  }

  /**
   * The project is ignored here; the platform records the event for that project.
   */
  public void log(Project project, T value) { Host.INSTANCE.log("Usage event " + myId + " " + myField.getName() + "=" + value); }

  public void log(T value) { log(null, value); }
}
