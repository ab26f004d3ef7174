// Stand-in for the host platform: something the UI can navigate to.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);
}
