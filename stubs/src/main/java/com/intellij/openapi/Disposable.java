// Stand-in for the host platform: the disposable contract.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
