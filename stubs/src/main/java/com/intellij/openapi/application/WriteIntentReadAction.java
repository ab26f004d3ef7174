// Stand-in for the host platform: runs a computation under the write-intent lock (the caller's thread here).
package com.intellij.openapi.application;

public final class WriteIntentReadAction {
  public interface ThrowableComputable<T, E extends Throwable> {
    T compute() throws E;
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> computable) throws E { return computable.compute(); }
}
