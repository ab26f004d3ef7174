// Stand-in for the host platform: a combo box model over a list.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;
import java.util.List;

public class CollectionComboBoxModel<T> extends DefaultComboBoxModel<T> {
  public CollectionComboBoxModel(List<T> items) {
    for (T item : items) addElement(item);
    // This starts with nothing selected. The platform selects the first item.
    setSelectedItem(null);
  }

  public T getSelected() {
    @SuppressWarnings("unchecked") T selected = (T)getSelectedItem();
    return selected;
  }
}
