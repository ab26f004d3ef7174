// Stand-in for the host platform: cached values (computed on each request here).
package com.intellij.psi.util;

public final class CachedValuesManager {
  public static <T> T getCachedValue(Object holder, CachedValueProvider<T> provider) { return provider.compute().getValue(); }
}
