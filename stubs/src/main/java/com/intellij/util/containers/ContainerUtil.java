// Stand-in for the host platform: collection helpers.
package com.intellij.util.containers;

import java.util.Collection;

public final class ContainerUtil {
  /** A concurrent map (its keys are held strongly here). */
  public static <T> java.util.ArrayList<T> newArrayList(Iterable<? extends T> items) { java.util.ArrayList<T> list = new java.util.ArrayList<>(); items.forEach(list::add); return list; }

  public static <T> void addAll(Collection<T> collection, Iterable<? extends T> items) { items.forEach(collection::add); }

  /**
   * Keys are held strongly here, unlike the platform's weak map.
   */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }
  /** The element of a one-element collection; null for any other size. */
  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items.size() == 1 ? items.iterator().next() : null;
  }
}
