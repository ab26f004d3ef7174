// Stand-in for the host platform: a list model kept sorted.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Each add sorts the whole list again and reports a whole-list change, not an added interval as
 * the platform model does.
 */
public class SortedListModel<T> extends AbstractListModel<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();

  public SortedListModel(Comparator<? super T> comparator) { myComparator = comparator; }

  public void add(T item) {
    myItems.add(item);
    myItems.sort(myComparator);
    fireContentsChanged(this, 0, myItems.size());
  }

  public void setAll(Collection<? extends T> items) {
    myItems.clear();
    myItems.addAll(items);
    myItems.sort(myComparator);
    fireContentsChanged(this, 0, myItems.size());
  }

  public List<T> getItems() { return new ArrayList<>(myItems); }

  @Override public int getSize() { return myItems.size(); }

  @Override public T getElementAt(int index) { return myItems.get(index); }
}
