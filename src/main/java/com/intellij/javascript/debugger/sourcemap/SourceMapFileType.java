/*
 * Defines a single JSON-language file type for source maps and a detector that decides whether a
 * file is one. The detector claims a file only when its name ends in ".map" and its text prefix
 * opens a JSON object whose first key is a numeric "version" or a "names" array. Any parse failure
 * on that prefix yields no match rather than an error.
 */
package com.intellij.javascript.debugger.sourcemap;

import com.google.gson.stream.JsonToken;
import com.intellij.icons.AllIcons;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.ByteSequence;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;

public final class SourceMapFileType extends LanguageFileType {
  public static final SourceMapFileType INSTANCE = new SourceMapFileType();

  public static final String DOT_DEFAULT_EXTENSION = ".map";

  private SourceMapFileType() {
    super(JsonLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "SourceMap";
  }

  @Override
  public @NotNull @NlsSafe String getDescription() {
    return "SourceMap";
  }

  @Override
  public @NotNull @NlsSafe String getDisplayName() {
    return "SourceMap";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "map";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Json;
  }

  static final class MyFileTypeDetector implements FileTypeRegistry.FileTypeDetector {
    @Override
    public @Nullable FileType detect(@NotNull VirtualFile file, @NotNull ByteSequence firstBytes, @Nullable CharSequence firstCharsIfText) {
      // The suffix test here is case-sensitive. firstCharsIfText is null when the platform does
      // not treat the content as text, and such files are never claimed.
      if (StringUtil.endsWith(file.getNameSequence(), DOT_DEFAULT_EXTENSION) && firstCharsIfText != null) {
        try {
          JsonReaderEx reader = new JsonReaderEx(firstCharsIfText);
          if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            String name = reader.nextName();
            // Only the first key is inspected: {"version":3,...} matches, while
            // {"file":"a.js","version":3} does not.
            if ((name.equals("version") && reader.peek() == JsonToken.NUMBER) || (name.equals("names") && reader.peek() == JsonToken.BEGIN_ARRAY)) {
              return SourceMapFileType.INSTANCE;
            }
          }
        }
        catch (Exception ignored) {
        }
      }
      // Reached for other names, non-text content or any failed check, leaving the decision to
      // other detectors.
      return null;
    }

    @Override
    public int getDesiredContentPrefixLength() {
      // Only this many leading characters are handed to detect, so the first key and the start of
      // its value must fit within 128 characters.
      return 128;
    }
  }
}
