// Stand-in for the host platform: a combo box model over a list that can be replaced.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel(List<T> items) { super(items); }

  public List<T> getItems() {
    List<T> items = new ArrayList<>();
    for (int i = 0; i < getSize(); i++) items.add(getElementAt(i));
    return items;
  }

  /** Replaces the items; the selection stays where it is still one of them. */
  public void replaceAll(List<? extends T> items) {
    Object selected = getSelectedItem();
    removeAllElements();
    for (T item : items) addElement(item);
    setSelectedItem(items.contains(selected) ? selected : null);
  }
}
