// Stand-in for the host platform: a service whose state the host stores (see State) and hands back when it is made.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  /** Called once the stored state, if any, is loaded. */
  default void initializeComponent() {}
}
