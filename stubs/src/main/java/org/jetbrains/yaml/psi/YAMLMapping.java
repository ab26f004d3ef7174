// Stand-in for the YAML plug-in: a block mapping, made of YAMLKeyValue entries.
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLMapping extends CompositePsiElement {
  public YAMLMapping() { super(YAMLParser.MAPPING); }
}
