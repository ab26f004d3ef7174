// Stand-in for the host platform: file helpers over java.nio.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class NioFiles {
  /** Deletes the file or folder with everything in it; nothing happens when it is missing. */
  public static void deleteRecursively(Path path) {
    if (!Files.exists(path)) return;
    try (Stream<Path> paths = Files.walk(path)) {
      for (Path each : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(each);
    }
    catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }
}
