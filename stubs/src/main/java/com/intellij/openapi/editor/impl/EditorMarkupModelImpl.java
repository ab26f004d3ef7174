// Stand-in for the host platform: an editor's markup model, which holds the renderer of its error stripe.
package com.intellij.openapi.editor.impl;

public class EditorMarkupModelImpl extends com.intellij.openapi.editor.markup.MarkupModel {
  public EditorMarkupModelImpl(com.intellij.openapi.editor.Document document) { super(document); }

  private Object myErrorStripeRenderer;

  public Object getErrorStripeRenderer() { return myErrorStripeRenderer; }

  public void setErrorStripeRenderer(Object renderer) { myErrorStripeRenderer = renderer; }
}
