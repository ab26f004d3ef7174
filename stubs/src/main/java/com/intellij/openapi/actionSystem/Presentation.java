// Stand-in for the host platform: how an action shows itself (text, description, enabled, visible).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

/**
 * Text is kept exactly as given, since no setText overload parses mnemonic markers as the platform
 * does.
 */
public final class Presentation {
  private Supplier<String> myText = () -> null;
  private Supplier<String> myDescription = () -> null;
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private Icon myIcon;

  public String getText() { return myText.get(); }

  public void setText(String text) { myText = () -> text; }

  /**
   * mayContainMnemonic is ignored, so an ampersand or underscore stays in the text.
   */
  public void setText(String text, boolean mayContainMnemonic) { setText(text); }

  public void setText(Supplier<String> text) { myText = text == null ? () -> null : text; }

  public String getDescription() { return myDescription.get(); }

  public void setDescription(String description) { myDescription = () -> description; }

  public void setDescription(Supplier<String> description) { myDescription = description == null ? () -> null : description; }

  public Icon getIcon() { return myIcon; }

  private boolean mySelected;

  public boolean isSelected() { return mySelected; }

  public void setSelected(boolean selected) { mySelected = selected; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isEnabledAndVisible() { return myEnabled && myVisible; }

  public void setEnabledAndVisible(boolean value) { myEnabled = myVisible = value; }

  public Presentation clone() {
    Presentation copy = new Presentation();
    copy.myText = myText;
    copy.myDescription = myDescription;
    copy.myEnabled = myEnabled;
    copy.myVisible = myVisible;
    copy.myIcon = myIcon;
    return copy;
  }
}
