// Stand-in for the host platform: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new IdentityHashMap<>());

  public static Disposable newDisposable() { return () -> {}; }

  public static Disposable newDisposable(Disposable parent) {
    Disposable disposable = newDisposable();
    register(parent, disposable);
    return disposable;
  }

  public static Disposable newDisposable(Disposable parent, String debugName) { return newDisposable(parent); }

  public static CheckedDisposable newCheckedDisposable() {
    return new CheckedDisposable() {
      @Override
      public boolean isDisposed() { return Disposer.isDisposed(this); }

      @Override
      public void dispose() {}
    };
  }

  /**
   * Unlike the platform, which refuses a child for a parent already disposed, this stub adds it
   * silently, and it is then never disposed with that parent.
   */
  public static synchronized void register(Disposable parent, Disposable child) {
    ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(Disposable disposable) { return ourDisposed.contains(disposable); }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!ourDisposed.add(disposable)) return;
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    disposable.dispose();
  }
}
