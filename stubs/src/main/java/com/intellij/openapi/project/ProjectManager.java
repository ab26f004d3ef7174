// Stand-in for the host platform: the projects open in the IDE.
package com.intellij.openapi.project;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final Set<Project> myProjects = new CopyOnWriteArraySet<>();

  public static ProjectManager getInstance() { return ourInstance; }

  public Project[] getOpenProjects() { return myProjects.toArray(Project[]::new); }

  void opened(Project project) { myProjects.add(project); }

  void closed(Project project) { myProjects.remove(project); }
}
