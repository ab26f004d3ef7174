// Stand-in for the host platform: common item visitors.
package com.intellij.util;

public final class CommonProcessors {
  /** Stops at the first item it accepts and keeps it. */
  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    @Override
    public boolean process(T t) {
      if (!accept(t)) return true;
      myValue = t;
      return false;
    }

    protected boolean accept(T t) { return true; }

    public boolean isFound() { return myValue != null; }

    public T getFoundValue() { return myValue; }
  }
}
