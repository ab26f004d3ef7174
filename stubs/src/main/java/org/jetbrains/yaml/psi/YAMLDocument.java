// Stand-in for the YAML plug-in: a document of a YAML file (after a --- line, or the whole file).
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLDocument extends CompositePsiElement {
  public YAMLDocument() { super(YAMLParser.DOCUMENT); }
}
