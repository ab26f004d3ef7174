// Stand-in for the host platform: a map from a key to a list of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;

  private MultiMap(Map<K, Collection<V>> map) { myMap = map; }

  /** Keeps the keys in the order they were first put. */
  public static <K, V> MultiMap<K, V> createLinked() { return new MultiMap<>(new LinkedHashMap<>()); }

  public void putValue(K key, V value) { myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

  public boolean isEmpty() { return myMap.isEmpty(); }

  public MultiMap() { this(new java.util.HashMap<>()); }

  public Set<K> keySet() { return myMap.keySet(); }

  public Collection<V> get(K key) { return myMap.getOrDefault(key, java.util.Collections.emptyList()); }

  public void clear() { myMap.clear(); }

  public Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }
}
