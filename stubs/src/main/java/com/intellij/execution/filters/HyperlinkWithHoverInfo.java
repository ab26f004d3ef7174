// Stand-in for the host platform: a console link told when the mouse enters and leaves it.
package com.intellij.execution.filters;

import java.awt.Rectangle;
import javax.swing.JComponent;

public interface HyperlinkWithHoverInfo extends HyperlinkInfo {
  void onMouseEntered(JComponent hostComponent, Rectangle linkBounds);

  void onMouseExited();
}
