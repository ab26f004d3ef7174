// Stand-in for the host platform: the syntax tree's elements. Offsets and text are computed from the tree, and an edit
// of the tree is written to the file's document.
package com.intellij.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub each element is also its own AST node, while the platform's PsiElementBase returns
 * null from getNode.
 */
public abstract class PsiElementBase implements PsiElement, ASTNode {
  private final IElementType myType;
  private final List<PsiElementBase> myChildren = new ArrayList<>();
  private PsiElementBase myParent;

  protected PsiElementBase(IElementType type) { myType = type; }

  public IElementType getElementType() { return myType; }

  /** Appends a child; the parsers build the tree with it. */
  public void addChild(PsiElement child) {
    PsiElementBase element = (PsiElementBase)child;
    element.myParent = this;
    children().add(element);
  }

  protected List<PsiElementBase> children() { return myChildren; }

  @Override
  public PsiElement getParent() { return myParent; }

  @Override
  public PsiElement[] getChildren() { return children().toArray(new PsiElement[0]); }

  @Override
  public PsiElement getFirstChild() { return children().isEmpty() ? null : children().get(0); }

  @Override
  public PsiElement getLastChild() { return children().isEmpty() ? null : children().get(children().size() - 1); }

  @Override
  public PsiElement getNextSibling() { return sibling(1); }

  @Override
  public PsiElement getPrevSibling() { return sibling(-1); }

  private PsiElement sibling(int step) {
    if (myParent == null) return null;
    List<PsiElementBase> siblings = myParent.children();
    int index = siblings.indexOf(this) + step;
    return index >= 0 && index < siblings.size() ? siblings.get(index) : null;
  }

  @Override
  public PsiFile getContainingFile() { return myParent == null ? null : myParent.getContainingFile(); }

  @Override
  public Project getProject() { return getContainingFile().getProject(); }

  @Override
  public Language getLanguage() { return getContainingFile().getLanguage(); }

  public int getStartOffset() {
    if (myParent == null) return 0;
    int offset = myParent.getStartOffset();
    for (PsiElementBase sibling : myParent.children()) {
      if (sibling == this) break;
      offset += sibling.getTextLength();
    }
    return offset;
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public int getTextLength() { return getText().length(); }

  @Override
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (PsiElementBase child : children()) text.append(child.getText());
    return text.toString();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    for (PsiElementBase child : children()) {
      int length = child.getTextLength();
      if (offset < length) return child.findElementAt(offset);
      offset -= length;
    }
    return null;
  }

  @Override
  public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  @Override
  public PsiElement replace(PsiElement newElement) {
    PsiElementBase replacement = (PsiElementBase)newElement;
    TextRange range = getTextRange();
    PsiFileBase file = (PsiFileBase)getContainingFile();
    if (replacement.myParent != null) replacement.myParent.children().remove(replacement);
    List<PsiElementBase> siblings = myParent.children();
    siblings.set(siblings.indexOf(this), replacement);
    replacement.myParent = myParent;
    myParent = null;
    file.textReplaced(range.getStartOffset(), range.getEndOffset(), replacement.getText());
    return replacement;
  }

  @Override
  public PsiReference getReference() { return null; }

  /** The element is its own tree node. */
  @Override
  public ASTNode getNode() { return this; }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myType + ")"; }
}
