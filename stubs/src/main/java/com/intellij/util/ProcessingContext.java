// Stand-in for the host platform: values shared while a pattern is matched and its provider runs.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

public final class ProcessingContext {
  private final Map<Object, Object> myValues = new HashMap<>();

  public Object get(Object key) { return myValues.get(key); }

  public void put(Object key, Object value) { myValues.put(key, value); }
}
