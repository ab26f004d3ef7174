// Stand-in for the host platform: makes usage statistics event fields.
package com.intellij.internal.statistic.eventLog.events;

import java.util.List;

public final class EventFields {
  public static EventField<Integer> Int(String name) { return new EventField<>(name); }

  public static <T extends java.lang.Enum<T>> EventField<T> Enum(String name) { return new EventField<>(name); }

  /**
   * The allowed values are ignored here; the platform checks logged values against them.
   */
  public static EventField<String> String(String name, List<String> allowedValues) { return new EventField<>(name); }
}
