// Stand-in for the YAML plug-in: a block sequence, made of YAMLSequenceItem entries.
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLSequence extends CompositePsiElement {
  public YAMLSequence() { super(YAMLParser.SEQUENCE); }
}
