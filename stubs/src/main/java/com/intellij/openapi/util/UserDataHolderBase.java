// Stand-in for the host platform: the user data map of an object.
package com.intellij.openapi.util;

import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
  private final ConcurrentHashMap<Key<?>, Object> myData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  @Override public <T> T getUserData(Key<T> key) { return (T)myData.get(key); }

  @Override public <T> void putUserData(Key<T> key, T value) { if (value == null) myData.remove(key); else myData.put(key, value); }

  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) { Object old = myData.putIfAbsent(key, value); return old == null ? value : (T)old; }
}
