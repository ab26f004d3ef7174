// Stand-in for the host platform: a "got it" tooltip, shown once per id; shown, it prints its text, its link and the
// point it points at.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import java.awt.Component;
import java.awt.Point;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import javax.swing.JComponent;

/**
 * Remembers shown ids only for this process and ignores the link's action, while the platform
 * tooltip persists its shown state and runs the action.
 */
public final class GotItTooltip {
  private static final Set<String> ourShown = ConcurrentHashMap.newKeySet();
  private final String myId;
  private final String myText;
  private Balloon.Position myPosition = Balloon.Position.below;
  private String myLink;

  public GotItTooltip(String id, String text, Disposable parentDisposable) {
    myId = id;
    myText = text;
  }

  public GotItTooltip withPosition(Balloon.Position position) { myPosition = position; return this; }

  public GotItTooltip withLink(String linkLabel, Runnable action) { myLink = linkLabel; return this; }

  public boolean canShow() { return !ourShown.contains(myId); }

  public void show(JComponent component, BiFunction<Component, Balloon, Point> pointProvider) {
    ourShown.add(myId);
    Point point = pointProvider.apply(component, new BalloonImpl(myPosition));
    host.Host.INSTANCE.log("Got it tooltip " + myPosition + " (" + point.x + "," + point.y + "): " + myText + (myLink == null ? "" : " [" + myLink + "]"));
  }
}
