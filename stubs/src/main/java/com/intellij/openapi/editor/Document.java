// Stand-in for the host platform: the editable text of a file, with change listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private long myModificationStamp;

  public Document(CharSequence text) { myText = new StringBuilder(text); }

  public synchronized String getText() { return myText.toString(); }

  public synchronized String getText(com.intellij.openapi.util.TextRange range) { return myText.substring(range.getStartOffset(), range.getEndOffset()); }

  public synchronized CharSequence getCharsSequence() { return myText.toString(); }

  public synchronized int getTextLength() { return myText.length(); }

  /** The 0-based line of the offset. */
  public synchronized int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }

  public synchronized int getLineCount() { return getLineNumber(myText.length()) + 1; }

  public synchronized int getLineEndOffset(int line) {
    int next = myText.indexOf("\n", getLineStartOffset(line));
    return next < 0 ? myText.length() : next;
  }

  /**
   * A line past the last gives the text's length here; the platform throws for a line out of
   * range.
   */
  public synchronized int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) {
      int next = myText.indexOf("\n", offset);
      if (next < 0) return myText.length();
      offset = next + 1;
    }
    return offset;
  }

  public long getModificationStamp() { return myModificationStamp; }

  public void setText(CharSequence text) { replaceString(0, getTextLength(), text); }

  public void insertString(int offset, CharSequence s) { replaceString(offset, offset, s); }

  public void deleteString(int startOffset, int endOffset) { replaceString(startOffset, endOffset, ""); }

  /**
   * No write action is required here, unlike the platform, which asserts write access before
   * changing a document.
   */
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    DocumentEvent event;
    synchronized (this) {
      event = new DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), s.toString());
    }
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    synchronized (this) {
      myText.replace(startOffset, endOffset, s.toString());
      myModificationStamp++;
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  public void addDocumentListener(DocumentListener listener) { myListeners.add(listener); }

  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeDocumentListener(DocumentListener listener) { myListeners.remove(listener); }
}
