// Stand-in for the host platform: a usage statistics event with three fields; logging prints and keeps it.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.openapi.project.Project;
import host.Host;

public final class EventId3<T1, T2, T3> {
  private final String myId;
  private final EventField<T1> myField1;
  private final EventField<T2> myField2;
  private final EventField<T3> myField3;

  public EventId3(String id, EventField<T1> field1, EventField<T2> field2, EventField<T3> field3) {
    myId = id;
    myField1 = field1;
    myField2 = field2;
    myField3 = field3;
  }

  /**
   * The project is ignored here; the platform records the event for that project.
   */
  public void log(Project project, T1 value1, T2 value2, T3 value3) {
    Host.INSTANCE.log("Usage event " + myId + " " + myField1.getName() + "=" + value1 + " " + myField2.getName() + "=" + value2 + " " +
                      myField3.getName() + "=" + value3);
  }
}
