// Stand-in for the JSON plug-in: its language.
package com.intellij.json;

public final class JsonLanguage extends com.intellij.lang.Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  private JsonLanguage() { super("JSON"); }
}
