// Stand-in for the host platform: an animated icon (the loading spinner); nothing is animated headless.
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;
import javax.swing.Icon;

public final class AnimatedIcon {
  /** A client property: a renderer may paint the animation. */
  public static final String ANIMATION_IN_RENDERER_ALLOWED = "AnimationInRendererAllowed";

  public static final class Default {
    public static final Icon INSTANCE = IconLoader.getIcon("spinner", AnimatedIcon.class);
  }
}
