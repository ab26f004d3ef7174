// Stand-in for the shell plug-in: the shell script language.
package com.intellij.sh;

import com.intellij.lang.Language;

public final class ShLanguage extends Language {
  public static final ShLanguage INSTANCE = new ShLanguage();

  private ShLanguage() { super("Shell Script"); }
}
