// Stand-in for the JSON plug-in: the type of *.json files.
package com.intellij.json;

public final class JsonFileType extends com.intellij.openapi.fileTypes.LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  private JsonFileType() { super(JsonLanguage.INSTANCE); }

  @Override public String getName() { return "JSON"; }

  @Override public String getDefaultExtension() { return "json"; }
}
