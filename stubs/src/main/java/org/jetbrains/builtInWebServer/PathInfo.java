// Stand-in for the host platform: a file the built-in web server serves.
package org.jetbrains.builtInWebServer;

import java.nio.file.Path;

public final class PathInfo {
  private final Path myIoFile;

  public PathInfo(Path ioFile) { myIoFile = ioFile; }

  public Path getIoFile() { return myIoFile; }
}
