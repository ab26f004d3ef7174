// Stand-in for the host platform: processes each component of a Swing tree, and those added to it later.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * On removal only the removed component itself is unprocessed, keeping its listener and children,
 * whereas the platform class unregisters the whole removed subtree.
 */
public abstract class ComponentTreeWatcher {
  private final Class<?>[] myControlsToIgnore;
  private final ContainerListener myListener = new ContainerListener() {
    @Override
    public void componentAdded(ContainerEvent e) { register(e.getChild()); }

    @Override
    public void componentRemoved(ContainerEvent e) { unprocessComponent(e.getChild()); }
  };

  protected ComponentTreeWatcher(Class<?>[] controlsToIgnore) { myControlsToIgnore = controlsToIgnore; }

  protected abstract void processComponent(Component component);

  protected abstract void unprocessComponent(Component component);

  public void register(Component component) {
    for (Class<?> ignored : myControlsToIgnore) {
      if (ignored.isInstance(component)) return;
    }
    if (component instanceof Container container) {
      container.addContainerListener(myListener);
      for (Component child : container.getComponents()) register(child);
    }
    processComponent(component);
  }
}
