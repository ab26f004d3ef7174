// Stand-in for the host platform: makes usage statistics event fields.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public final class EventFields {
  public static EventField<String> String(String name, List<String> allowedValues) { return new EventField<>(name); }
}
