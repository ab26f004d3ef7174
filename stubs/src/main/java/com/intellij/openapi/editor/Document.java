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

  public synchronized CharSequence getCharsSequence() { return myText.toString(); }

  public synchronized int getTextLength() { return myText.length(); }

  public long getModificationStamp() { return myModificationStamp; }

  public void setText(CharSequence text) { replaceString(0, getTextLength(), text); }

  public void insertString(int offset, CharSequence s) { replaceString(offset, offset, s); }

  public void deleteString(int startOffset, int endOffset) { replaceString(startOffset, endOffset, ""); }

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
