// Stand-in for the host platform: a mutable holder of a value.
package com.intellij.openapi.util;

public final class Ref<T> {
  private volatile T myValue;

  public T get() { return myValue; }

  public void set(T value) { myValue = value; }
}
