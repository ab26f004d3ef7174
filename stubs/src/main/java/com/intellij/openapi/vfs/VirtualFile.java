// Stand-in for the host platform: a file of the local file system.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFile {
  private final Path myPath;

  public VirtualFile(Path path) { myPath = path.toAbsolutePath().normalize(); }

  public String getPath() { return myPath.toString().replace('\\', '/'); }

  public String getName() { return myPath.getFileName().toString(); }

  public boolean isDirectory() { return Files.isDirectory(myPath); }

  public boolean exists() { return Files.exists(myPath); }

  public Path toNioPath() { return myPath; }

  public String contentsToString() throws IOException { return Files.readString(myPath, StandardCharsets.UTF_8); }

  @Override
  public boolean equals(Object o) { return o instanceof VirtualFile && ((VirtualFile)o).myPath.equals(myPath); }

  @Override
  public int hashCode() { return myPath.hashCode(); }

  @Override
  public String toString() { return "file://" + getPath(); }
}
