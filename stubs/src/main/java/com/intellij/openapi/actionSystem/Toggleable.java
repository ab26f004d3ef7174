// Stand-in for the host platform: an action shown as on or off.
package com.intellij.openapi.actionSystem;

public interface Toggleable {
  static void setSelected(Presentation presentation, boolean selected) { presentation.setSelected(selected); }
}
