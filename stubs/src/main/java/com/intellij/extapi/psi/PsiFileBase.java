// Stand-in for the host platform: a file's syntax tree, parsed again whenever its document has changed since.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

import java.util.List;

/**
 * Subclasses supply parse here, while the platform's PsiFileBase builds its tree with the
 * language's parser definition and does not reparse from the document inside children.
 */
public abstract class PsiFileBase extends PsiElementBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private long myParsedStamp = -1;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    super(new IElementType("FILE", language));
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  /** Builds the file's top-level elements from its text. */
  protected abstract List<? extends PsiElement> parse(CharSequence text);

  @Override
  protected List<PsiElementBase> children() {
    List<PsiElementBase> children = super.children();
    Document document = getFileDocument();
    if (myParsedStamp != document.getModificationStamp()) {
      children.clear();
      myParsedStamp = document.getModificationStamp();
      for (PsiElement element : parse(document.getText())) addChild(element);
    }
    return children;
  }

  /** Writes an edit of the tree to the document; the tree already holds it. */
  public void textReplaced(int start, int end, String text) {
    Document document = getFileDocument();
    document.replaceString(start, end, text);
    myParsedStamp = document.getModificationStamp();
  }

  @Override
  public Document getFileDocument() { return myViewProvider.getDocument(); }

  public FileViewProvider getViewProvider() { return myViewProvider; }

  @Override
  public String getName() { return myViewProvider.getName(); }

  @Override
  public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }

  @Override
  public Project getProject() { return myViewProvider.getProject(); }

  @Override
  public Language getLanguage() { return myLanguage; }

  @Override
  public PsiFile getContainingFile() { return this; }

  @Override
  public String getText() { return getFileDocument().getText(); }
}
