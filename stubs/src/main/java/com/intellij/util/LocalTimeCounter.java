// Stand-in for the host platform: a counter for modification stamps.
package com.intellij.util;

public final class LocalTimeCounter {
  private static final java.util.concurrent.atomic.AtomicLong ourCounter = new java.util.concurrent.atomic.AtomicLong();

  public static long currentTime() { return ourCounter.incrementAndGet(); }
}
