// Stand-in for the host platform: the platform's list (Swing's).
package com.intellij.ui.components;

public class JBList<E> extends javax.swing.JList<E> {
  public JBList(javax.swing.ListModel<E> model) { super(model); }
}
