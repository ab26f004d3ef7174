// Stand-in for the host platform: a combo box (Swing's, headless).
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  /**
   * The width is ignored here.
   */
  public ComboBox(ComboBoxModel<E> model, int width) { super(model); }

  public ComboBox(ComboBoxModel<E> model) { super(model); }
}
