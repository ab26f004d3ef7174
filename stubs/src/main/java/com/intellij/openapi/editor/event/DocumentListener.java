// Stand-in for the host platform: listens to document changes.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
  default void beforeDocumentChange(DocumentEvent event) {}

  default void documentChanged(DocumentEvent event) {}
}
