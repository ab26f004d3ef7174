// Stand-in for the host platform: a typed key into a user-data holder or a component's client properties.
package com.intellij.openapi.util;

public class Key<T> {
  private final String myName;

  public Key(String name) { myName = name; }

  public static <T> Key<T> create(String name) { return new Key<>(name); }

  public T get(UserDataHolder holder, T defaultValue) {
    T value = holder == null ? null : holder.getUserData(this);
    return value == null ? defaultValue : value;
  }

  @Override
  public String toString() { return myName; }
}
