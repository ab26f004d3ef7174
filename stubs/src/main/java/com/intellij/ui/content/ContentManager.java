// Stand-in for the host platform: the contents (tabs) of a tool window or run tab; closing one is printed.
package com.intellij.ui.content;

import java.util.List;

public final class ContentManager {
  private final List<Content> myContents;

  public ContentManager(List<Content> contents) { myContents = contents; }

  public Content findContent(String displayName) {
    for (Content content : myContents) {
      if (content.getDisplayName().equals(displayName)) return content;
    }
    return null;
  }

  /**
   * The dispose flag is ignored; the platform disposes the removed content when it is true.
   */
  public boolean removeContent(Content content, boolean dispose) {
    boolean removed = myContents.remove(content);
    if (removed) host.Host.INSTANCE.log("Tab " + content.getDisplayName() + " closed");
    return removed;
  }
}
