// Stand-in for the host platform: a disposable that tells whether it has been disposed.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public interface CheckedDisposable extends Disposable {
  boolean isDisposed();
}
