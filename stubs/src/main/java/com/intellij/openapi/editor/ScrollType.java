// Stand-in for the host platform: how an editor scrolls to a position.
package com.intellij.openapi.editor;

public enum ScrollType { CENTER, MAKE_VISIBLE }
