// Stand-in for the host platform: the platform's common icons.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class PlatformIcons {
  public static final Icon FOLDER_ICON = AllIcons.Nodes.Folder;
  public static final Icon LIBRARY_ICON = AllIcons.Nodes.Library;
}
