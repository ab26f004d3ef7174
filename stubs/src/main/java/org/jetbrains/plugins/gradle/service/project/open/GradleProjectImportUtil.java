// Stand-in for the Gradle plug-in: links a Gradle build to the project (kept per project and printed).
package org.jetbrains.plugins.gradle.service.project.open;

import com.intellij.openapi.project.Project;
import host.Host;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class GradleProjectImportUtil {
  private static final Map<Project, Set<String>> ourLinked = new WeakHashMap<>();

  /** A build can be linked once per project. */
  public static boolean canLinkAndRefreshGradleProject(String projectFilePath, Project project, boolean showValidationDialog) {
    return !linkedProjects(project).contains(projectFilePath);
  }

  public static void linkAndRefreshGradleProject(String projectFilePath, Project project) {
    linkedProjects(project).add(projectFilePath);
    Host.INSTANCE.log("Gradle: linked and refreshing " + projectFilePath);
  }

  public static synchronized Set<String> linkedProjects(Project project) {
    return ourLinked.computeIfAbsent(project, p -> new HashSet<>());
  }
}
