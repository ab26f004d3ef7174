// Stand-in for the host platform: a text field with a browse button (the field alone here).
package com.intellij.openapi.ui;

import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends JTextField {
}
