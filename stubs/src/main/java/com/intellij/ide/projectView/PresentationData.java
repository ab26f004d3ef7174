// Stand-in for the host platform: how a tree node shows (its text fragments and icon).
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;
import javax.swing.Icon;

public class PresentationData {
  private final StringBuilder myText = new StringBuilder();
  private Icon myIcon;

  /**
   * The attributes are dropped here; the platform keeps each fragment with its attributes.
   */
  public void addText(String text, SimpleTextAttributes attributes) { myText.append(text); }

  public void setIcon(Icon icon) { myIcon = icon; }

  public Icon getIcon() { return myIcon; }

  public String getText() { return myText.toString(); }
}
