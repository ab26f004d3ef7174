// Stand-in for the host platform: the platform's check box (a Swing one).
package com.intellij.ui.components;

public class JBCheckBox extends javax.swing.JCheckBox {
  public JBCheckBox(String text) { super(text); }
}
