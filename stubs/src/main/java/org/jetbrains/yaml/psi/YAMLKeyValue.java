// Stand-in for the YAML plug-in: a 'key: value' entry of a mapping.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import org.jetbrains.yaml.parser.YAMLParser;

public final class YAMLKeyValue extends CompositePsiElement {
  public YAMLKeyValue() { super(YAMLParser.KEY_VALUE); }

  /** The key's token. */
  public PsiElement getKey() { return getFirstChild(); }

  /** The key without its quotes. */
  public String getKeyText() { return getKey().getText().replaceAll("^([\"'])(.*)\\1$", "$2"); }

  /** The mapping, sequence or scalar after the ':', or null. */
  public PsiElement getValue() {
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLMapping || child instanceof YAMLSequence || child instanceof YAMLScalar) return child;
    }
    return null;
  }
}
