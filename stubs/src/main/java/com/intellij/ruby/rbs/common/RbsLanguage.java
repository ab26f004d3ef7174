// Stand-in for the RBS plug-in: the language of Ruby type signatures.
package com.intellij.ruby.rbs.common;

import com.intellij.lang.Language;

public final class RbsLanguage extends Language {
  private static final RbsLanguage INSTANCE = new RbsLanguage();

  private RbsLanguage() { super("RBS"); }

  public static RbsLanguage getInstance() { return INSTANCE; }
}
