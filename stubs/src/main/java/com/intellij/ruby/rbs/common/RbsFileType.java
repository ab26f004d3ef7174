// Stand-in for the RBS plug-in: the type of *.rbs files (registered in host-plugins.xml).
package com.intellij.ruby.rbs.common;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class RbsFileType extends LanguageFileType {
  public static final RbsFileType INSTANCE = new RbsFileType();

  private RbsFileType() { super(RbsLanguage.getInstance()); }
}
