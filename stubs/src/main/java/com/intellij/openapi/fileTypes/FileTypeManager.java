// Stand-in for the host platform: tells a file's type by the names the registered file types claim in plugin.xml
// (fileNames, fileNamesCaseInsensitive, extensions, patterns with *).
package com.intellij.openapi.fileTypes;

import host.PluginXml;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

public final class FileTypeManager {
  private static final FileTypeManager ourInstance = new FileTypeManager();

  public static FileTypeManager getInstance() { return ourInstance; }

  /** Null where no registered type claims the name. */
  public FileType getFileTypeByFileName(String name) {
    // No match gives null here, where the platform gives the unknown type; the first matching
    // registration wins.
    for (PluginXml.Extension extension : PluginXml.INSTANCE.extensionPoint("com.intellij.fileType")) {
      Map<String, String> attributes = extension.getAttributes();
      if (list(attributes, "fileNames").anyMatch(name::equals) ||
          list(attributes, "fileNamesCaseInsensitive").anyMatch(name::equalsIgnoreCase) ||
          list(attributes, "extensions").anyMatch(e -> name.endsWith("." + e)) ||
          list(attributes, "patterns").anyMatch(p -> Pattern.matches(("\\Q" + p + "\\E").replace("*", "\\E.*\\Q"), name))) {
        try {
          return (FileType)Class.forName(attributes.get("implementationClass")).getField(attributes.get("fieldName")).get(null);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }

  private static java.util.stream.Stream<String> list(Map<String, String> attributes, String name) {
    String value = attributes.get(name);
    return value == null ? java.util.stream.Stream.empty() : Arrays.stream(value.split(";"));
  }
}
