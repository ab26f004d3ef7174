// Stand-in for the host platform: a list cell renderer that customizes a label.
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import java.awt.Component;

/**
 * Each cell gets a new label, while the platform renderer is itself one label reused for every
 * cell.
 */
public abstract class SimpleListCellRenderer<T> extends DefaultListCellRenderer {
  public interface Customizer<T> {
    void customize(JBLabel label, T value, int index);
  }

  public static <T> SimpleListCellRenderer<T> create(Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<>() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        JBLabel label = new JBLabel();
        JLabel plain = (JLabel)super.getListCellRendererComponent(list, value, index, selected, focus);
        label.setOpaque(true);
        label.setBackground(plain.getBackground());
        label.setForeground(plain.getForeground());
        label.setText(plain.getText());
        @SuppressWarnings("unchecked") T item = (T)value;
        customizer.customize(label, item, index);
        return label;
      }
    };
  }
}
