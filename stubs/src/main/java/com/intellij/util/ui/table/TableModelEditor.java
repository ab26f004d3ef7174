// Stand-in for the host platform: a table of items with Add and Edit buttons, edited on copies of the items it was reset to.
package com.intellij.util.ui.table;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Cells here are read only, setValue is never called, there is no Remove button and emptyText is
 * dropped, unlike the host's editor, which edits cells in place and offers Remove in its toolbar.
 */
public class TableModelEditor<T> {
  public abstract static class EditableColumnInfo<Item, Aspect> {
    public Class<?> getColumnClass() { return String.class; }

    public abstract Aspect valueOf(Item item);

    public void setValue(Item item, Aspect value) {}
  }

  public abstract static class DialogItemEditor<T> {
    public abstract T clone(T item, boolean forInPlaceEditing);

    public abstract Class<T> getItemClass();

    public abstract void edit(T item, com.intellij.util.Function<? super T, ? extends T> mutator, boolean isAdd);

    public abstract void applyEdited(T oldItem, T newItem);

    public boolean isUseDialogToAdd() { return false; }
  }

  private final EditableColumnInfo<T, ?>[] myColumns;
  private final DialogItemEditor<T> myItemEditor;
  private final List<T> myItems = new ArrayList<>();
  private List<T> myOriginal = new ArrayList<>();
  private final AbstractTableModel myModel = new AbstractTableModel() {
    @Override public int getRowCount() { return myItems.size(); }

    @Override public int getColumnCount() { return myColumns.length; }

    @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myItems.get(row)); }
  };

  public TableModelEditor(EditableColumnInfo<T, ?>[] columns, DialogItemEditor<T> itemEditor, String emptyText) {
    myColumns = columns;
    myItemEditor = itemEditor;
  }

  public JComponent createComponent() {
    JPanel panel = new JPanel(new BorderLayout());
    JButton add = new JButton("Add");
    add.setName("Add");
    add.addActionListener(e -> addItem());
    JTable table = new JTable(myModel);
    JButton edit = new JButton("Edit");
    edit.setName("Edit");
    edit.addActionListener(e -> { if (table.getSelectedRow() >= 0) editItem(myItems.get(table.getSelectedRow())); });
    panel.add(add, BorderLayout.NORTH);
    panel.add(table, BorderLayout.CENTER);
    panel.add(edit, BorderLayout.SOUTH);
    return panel;
  }

  /** The row's edit dialog works on a copy (made when the editor asks for the item to change), which is then applied to the row. */
  private void editItem(T item) {
    List<T> copy = new ArrayList<>(1);
    myItemEditor.edit(item, it -> {
      if (copy.isEmpty()) copy.add(myItemEditor.clone(it, false));
      return copy.get(0);
    }, false);
    if (!copy.isEmpty()) myItemEditor.applyEdited(item, copy.get(0));
    myModel.fireTableDataChanged();
  }

  private void addItem() {
    try {
      T item = myItemEditor.getItemClass().getDeclaredConstructor().newInstance();
      boolean[] added = {false};
      myItemEditor.edit(item, it -> {
        if (!added[0]) {
          myItems.add(item);
          added[0] = true;
        }
        return item;
      }, true);
      myModel.fireTableDataChanged();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void reset(List<T> items) {
    myOriginal = new ArrayList<>(items);
    myItems.clear();
    for (T item : items) myItems.add(myItemEditor.clone(item, false));
    myModel.fireTableDataChanged();
  }

  public boolean isModified() {
    if (myItems.size() != myOriginal.size()) return true;
    for (int i = 0; i < myItems.size(); i++) {
      for (EditableColumnInfo<T, ?> column : myColumns) {
        if (!Objects.equals(column.valueOf(myItems.get(i)), column.valueOf(myOriginal.get(i)))) return true;
      }
    }
    return false;
  }

  public List<T> apply() {
    myOriginal = new ArrayList<>(myItems);
    return new ArrayList<>(myItems);
  }
}
