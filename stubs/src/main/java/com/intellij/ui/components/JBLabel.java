// Stand-in for the host platform: a label (Swing's).
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
}
