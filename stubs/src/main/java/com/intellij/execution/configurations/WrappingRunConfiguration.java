// Stand-in for the host platform: a run configuration that wraps another one.
package com.intellij.execution.configurations;

public interface WrappingRunConfiguration<T extends RunConfiguration> {
  T getPeer();

  static RunProfile unwrapRunProfile(RunProfile profile) {
    return profile instanceof WrappingRunConfiguration<?> wrapping ? wrapping.getPeer() : profile;
  }
}
