// Stand-in for the host platform: a balloon shown next to a component.
package com.intellij.openapi.ui.popup;

public interface Balloon {
  enum Position { below, above }
}
