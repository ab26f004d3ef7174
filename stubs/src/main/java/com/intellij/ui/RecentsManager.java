// Stand-in for the host platform: a project's recent entries (newest first) under a key, kept in memory.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries stay in memory with no cap on their count; the platform manager stores them and trims
 * each list.
 */
public final class RecentsManager {
  private static final Map<Project, RecentsManager> ourInstances = new WeakHashMap<>();
  private final Map<String, List<String>> myEntries = new ConcurrentHashMap<>();

  public static synchronized RecentsManager getInstance(Project project) { return ourInstances.computeIfAbsent(project, p -> new RecentsManager()); }

  public List<String> getRecentEntries(String key) { return myEntries.get(key); }

  public void registerRecentEntry(String key, String entry) {
    List<String> entries = myEntries.computeIfAbsent(key, k -> new ArrayList<>());
    entries.remove(entry);
    entries.add(0, entry);
  }
}
