// Stand-in for the host platform: maps the built-in web server's URL paths to the project's files and back.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.nio.file.Files;
import java.nio.file.Path;

public final class WebServerPathToFileManager {
  private final Project myProject;

  private WebServerPathToFileManager(Project project) {
    myProject = project;
    BuiltInWebServer.serve(Path.of(project.getBasePath()));
  }

  /**
   * Each call builds a new manager and serves again, unlike the platform's one per project.
   */
  public static WebServerPathToFileManager getInstance(Project project) { return new WebServerPathToFileManager(project); }

  /** The file's path on the server (below the project's folder name); null when it is not in the project. */
  public String getPath(VirtualFile file) {
    Path base = Path.of(myProject.getBasePath());
    Path path = file.toNioPath();
    return path.startsWith(base) ? base.relativize(path).toString().replace('\\', '/') : null;
  }

  /** The project's file at the path relative to the project's folder; null when there is none. */
  public PathInfo getPathInfo(String relativePath) {
    Path base = Path.of(myProject.getBasePath()).toAbsolutePath().normalize();
    Path file = base.resolve(relativePath).normalize();
    return file.startsWith(base) && Files.isRegularFile(file) ? new PathInfo(file) : null;
  }

  public VirtualFile findVirtualFile(String urlPath) {
    Path file = BuiltInWebServer.resolve(urlPath);
    return file == null ? null : LocalFileSystem.getInstance().findFileByNioFile(file);
  }
}
