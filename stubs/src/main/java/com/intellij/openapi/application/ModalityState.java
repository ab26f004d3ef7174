// Stand-in for the host platform: the modality in which a UI task may run.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState ANY = new ModalityState();

  public static ModalityState any() { return ANY; }
}
