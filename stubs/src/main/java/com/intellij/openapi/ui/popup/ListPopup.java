// Stand-in for the host platform: a popup listing items.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
