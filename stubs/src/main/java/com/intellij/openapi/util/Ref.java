// Stand-in for the host platform: a settable reference.
package com.intellij.openapi.util;

public final class Ref<T> {
  private volatile T myValue;

  public Ref() { }

  public static <T> Ref<T> create(T value) { return new Ref<>(value); }

  public Ref(T value) { myValue = value; }

  public T get() { return myValue; }

  public void set(T value) { myValue = value; }
}
