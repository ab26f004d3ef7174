// Stand-in for the host platform: where a component puts the data it provides.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
