// Stand-in for the host platform: unpacks a zip stream into a folder.
package com.intellij.platform.templates.github;

import com.intellij.openapi.progress.ProgressIndicator;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {
  /**
   * This stub ignores the indicator, path convertor, content processor and top-level flag, which
   * the platform's unzip uses.
   */
  public static void unzip(ProgressIndicator indicator, Path targetDir, ZipInputStream stream, Object pathConvertor, Object contentProcessor,
                           boolean unzipToTopLevel) throws IOException {
    for (ZipEntry entry = stream.getNextEntry(); entry != null; entry = stream.getNextEntry()) {
      Path target = targetDir.resolve(entry.getName()).normalize();
      if (!target.startsWith(targetDir)) throw new IOException("Bad entry " + entry.getName());
      if (entry.isDirectory()) Files.createDirectories(target);
      else {
        Files.createDirectories(target.getParent());
        Files.copy(stream, target);
      }
    }
  }
}
