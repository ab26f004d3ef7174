// Stand-in for the host platform: a shown balloon and the side of its target it is placed on.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.Balloon;

public final class BalloonImpl implements Balloon {
  private final Position myPosition;

  public BalloonImpl(Position position) { myPosition = position; }

  public static Position getAbstractPositionFor(Position position) { return position; }

  public Position getPosition() { return myPosition; }
}
