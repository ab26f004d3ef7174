// Stand-in for the host platform: a message bundle read from a properties file on the class path.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final String myPath;

  protected DynamicBundle(String pathToBundle) { myPath = pathToBundle; }

  public String getMessage(String key, Object... params) {
    // Always Locale.ROOT here, so only the base properties file is read; the platform picks the
    // bundle for the IDE's language.
    String pattern = ResourceBundle.getBundle(myPath, java.util.Locale.ROOT, getClass().getClassLoader()).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  public Supplier<String> getLazyMessage(String key, Object... params) { return () -> getMessage(key, params); }
}
