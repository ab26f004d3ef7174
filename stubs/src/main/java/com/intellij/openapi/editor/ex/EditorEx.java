// Stand-in for the host platform: the editor implementation's extended interface (its component is a headless Swing
// panel that knows its editor; a header component above the text; a caret, scrolling and viewer flag).
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Point;

public class EditorEx extends Editor {
  private final CaretModel myCaretModel;
  private final ScrollingModel myScrollingModel = new ScrollingModel();
  private final EditorComponent myComponent = new EditorComponent(this);
  private VirtualFile myVirtualFile;
  private JComponent myHeaderComponent;
  private boolean myViewer;

  public EditorEx(Project project, Document document, EditorKind kind) {
    super(project, document, kind);
    try {
      java.lang.reflect.Constructor<CaretModel> constructor = CaretModel.class.getDeclaredConstructor(Editor.class);
      constructor.setAccessible(true);
      myCaretModel = constructor.newInstance(this);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public EditorEx(Project project, Document document, VirtualFile file) {
    this(project, document, EditorKind.MAIN_EDITOR);
    myVirtualFile = file;
  }

  /** The editor's Swing component. */
  public static final class EditorComponent extends JPanel {
    public final EditorEx editor;

    EditorComponent(EditorEx editor) {
      super(new BorderLayout());
      this.editor = editor;
    }
  }

  public CaretModel getCaretModel() { return myCaretModel; }

  public ScrollingModel getScrollingModel() { return myScrollingModel; }

  public JComponent getComponent() { return myComponent; }

  public VirtualFile getVirtualFile() { return myVirtualFile; }

  public JComponent getHeaderComponent() { return myHeaderComponent; }

  public void setHeaderComponent(JComponent header) {
    if (myHeaderComponent != null) myComponent.remove(myHeaderComponent);
    myHeaderComponent = header;
    if (header != null) myComponent.add(header, BorderLayout.NORTH);
  }

  public boolean isViewer() { return myViewer; }

  public void setViewer(boolean viewer) { myViewer = viewer; }

  public void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
    addEditorMouseMotionListener(listener, com.intellij.openapi.util.Disposer.newDisposable());
  }

  private final javax.swing.JComponent myContentComponent = new javax.swing.JPanel();

  public javax.swing.JComponent getContentComponent() { return myContentComponent; }

  /** A typed key goes into the document at the caret. */
  public void processKeyTyped(java.awt.event.KeyEvent event) {
    // The key goes in even when the editor is a viewer, and no typed-action handlers run, unlike
    // the platform.
    getDocument().insertString(getCaretOffset(), String.valueOf(event.getKeyChar()));
    setCaretOffset(getCaretOffset() + 1);
  }

  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() { return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme(); }


  /**
   * Each call gives a new gutter whose closeAllAnnotations does nothing, whereas the platform's
   * gutter closes its shown annotations.
   */
  public Gutter getGutter() { return new Gutter(); }

  public static final class Gutter {
    public void closeAllAnnotations() {}
  }
}
