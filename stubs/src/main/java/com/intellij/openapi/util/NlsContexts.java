// Stand-in for the host platform: annotations that tell what kind of UI text a string is.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
  @Retention(RetentionPolicy.SOURCE)
  public @interface ListItem {}

  public @interface PopupTitle {}
}
