// Stand-in for the host platform: one change of a document.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public final class DocumentEvent {
  private final Document myDocument;
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;

  public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
    myDocument = document;
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
  }

  public Document getDocument() { return myDocument; }

  public int getOffset() { return myOffset; }

  public CharSequence getOldFragment() { return myOldFragment; }

  public CharSequence getNewFragment() { return myNewFragment; }
}
