// Stand-in for the JavaScript plug-in: the JavaScript file type.
package com.intellij.lang.javascript;

public final class JavaScriptFileType implements com.intellij.openapi.fileTypes.FileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  @Override public String getDefaultExtension() { return "js"; }

  @Override public String toString() { return "JavaScript"; }
}
