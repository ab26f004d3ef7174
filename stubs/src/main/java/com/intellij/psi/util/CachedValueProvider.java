// Stand-in for the host platform: computes a cached value with what it depends on.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;

    private Result(T value) { myValue = value; }

    /**
     * The dependencies are dropped here. The platform keeps them to know when the value goes
     * stale.
     */
    public static <T> Result<T> create(T value, Object... dependencies) { return new Result<>(value); }

    public T getValue() { return myValue; }
  }
}
