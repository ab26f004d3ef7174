// Stand-in for the YAML plug-in: an entry of a block sequence ('- ' and its value).
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLSequenceItem extends CompositePsiElement {
  public YAMLSequenceItem() { super(YAMLParser.SEQUENCE_ITEM); }
}
