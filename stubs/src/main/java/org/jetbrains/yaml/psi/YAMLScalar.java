// Stand-in for the YAML plug-in: a scalar value (plain, quoted, a flow collection or a block scalar, kept as text).
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLScalar extends CompositePsiElement {
  public YAMLScalar() { super(YAMLParser.SCALAR); }
}
