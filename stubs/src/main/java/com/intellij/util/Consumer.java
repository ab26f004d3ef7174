// Stand-in for the host platform: a consumer of a value.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
