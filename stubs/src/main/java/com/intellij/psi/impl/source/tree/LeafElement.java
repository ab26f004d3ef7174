// Stand-in for the host platform: a leaf of the syntax tree, a token with its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

public class LeafElement extends PsiElementBase {
  private String myText;

  public LeafElement(IElementType type, CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override
  public String getText() { return myText; }

  @Override
  public int getTextLength() { return myText.length(); }

  @Override
  public PsiElement findElementAt(int offset) { return offset < myText.length() ? this : null; }

  /** Changes the token's text and writes the change to the document. */
  public void replaceWithText(String text) {
    int start = getStartOffset();
    int end = start + myText.length();
    myText = text;
    ((PsiFileBase)getContainingFile()).textReplaced(start, end, text);
  }
}
