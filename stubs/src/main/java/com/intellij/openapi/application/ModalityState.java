// Stand-in for the host platform: the modality a task on the event dispatch thread may run in.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState();

  public static ModalityState any() { return ANY; }
}
