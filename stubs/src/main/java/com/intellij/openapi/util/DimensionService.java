// Stand-in for the host platform: remembers window sizes by key.
package com.intellij.openapi.util;

import java.awt.Dimension;
import java.util.concurrent.ConcurrentHashMap;

public final class DimensionService {
  private static final DimensionService ourInstance = new DimensionService();
  private final ConcurrentHashMap<String, Dimension> mySizes = new ConcurrentHashMap<>();

  public static DimensionService getInstance() { return ourInstance; }

  public Dimension getSize(String key, com.intellij.openapi.project.Project project) { return mySizes.get(key); }

  public void setSize(String key, Dimension size, com.intellij.openapi.project.Project project) {
    if (size == null) mySizes.remove(key); else mySizes.put(key, size);
  }
}
