// Stand-in for the host platform: an action's place in a group.
package com.intellij.openapi.actionSystem;

public final class Constraints {
  public final Anchor myAnchor;
  public final String myRelativeToActionId;

  public Constraints(Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
