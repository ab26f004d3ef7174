// Stand-in for the host platform: a map that also finds keys by value.
package com.intellij.util.containers;

import java.util.HashMap;

public class BidirectionalMap<K, V> extends HashMap<K, V> {
}
