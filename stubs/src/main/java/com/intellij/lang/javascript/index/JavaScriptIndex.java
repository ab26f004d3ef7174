// Stand-in for the JavaScript plug-in: the JavaScript index (only its key that keeps files out of stub indexing).
package com.intellij.lang.javascript.index;

public final class JavaScriptIndex {
  public static final com.intellij.openapi.util.Key<Boolean> SKIP_STUB_CREATION = com.intellij.openapi.util.Key.create("skipStubCreation");
}
