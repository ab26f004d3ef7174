// Stand-in for the YAML plug-in: the type of *.yaml and *.yml files (registered in host-plugins.xml).
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() { super(YAMLLanguage.INSTANCE); }
}
