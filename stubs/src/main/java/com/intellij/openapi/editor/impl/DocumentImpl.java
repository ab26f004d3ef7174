// Stand-in for the host platform: a document over a text of its own.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

public class DocumentImpl extends Document {
  public DocumentImpl(CharSequence text, boolean forUseInNonAWTThread) { super(text); }
}
