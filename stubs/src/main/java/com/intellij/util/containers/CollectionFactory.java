// Stand-in for the host platform: collection factories.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class CollectionFactory {
  /** A thread-safe map (its values are kept strongly here; the host lets unreferenced ones go). */
  public static <K, V> Map<K, V> createConcurrentWeakValueMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }
}
