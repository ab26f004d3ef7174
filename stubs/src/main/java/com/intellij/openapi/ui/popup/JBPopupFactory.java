// Stand-in for the host platform: makes popups.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.popup.ActionPopupOptions;
import com.intellij.ui.popup.PopupFactoryImpl;

public final class JBPopupFactory {
  private static final JBPopupFactory ourInstance = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() { return ourInstance; }

  /**
   * Unlike the platform, the focus component is ignored here, and so are the project, movable and
   * request-focus settings on the builder.
   */
  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) { return new ComponentPopupBuilder(content); }

  /** Builds a popup over a component; shown, it prints its title. */
  public static final class ComponentPopupBuilder {
    private final javax.swing.JComponent myContent;
    private String myTitle;

    ComponentPopupBuilder(javax.swing.JComponent content) { myContent = content; }

    public ComponentPopupBuilder setProject(com.intellij.openapi.project.Project project) { return this; }
    public ComponentPopupBuilder setTitle(String title) { myTitle = title; return this; }
    public ComponentPopupBuilder setMovable(boolean movable) { return this; }
    public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
    public ComponentPopup createPopup() { return new ComponentPopup(myTitle); }
  }

  public static final class ComponentPopup {
    private final String myTitle;

    ComponentPopup(String title) { myTitle = title; }

    /**
     * Only prints the title here; the content is never displayed and the point is ignored.
     */
    public void show(com.intellij.ui.awt.RelativePoint point) { host.Host.INSTANCE.log("Popup: " + myTitle); }
  }

  /**
   * The dispose callback and action place are dropped in this stub.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                          ActionSelectionAid selectionAidMethod, boolean showDisabledActions,
                                          Runnable disposeCallback, int maxRowCount,
                                          Condition<? super AnAction> preselectActionCondition, String actionPlace) {
    return new PopupFactoryImpl.ActionGroupPopup(title, actionGroup, dataContext,
                                                 ActionPopupOptions.forAid(selectionAidMethod, showDisabledActions, maxRowCount,
                                                                           preselectActionCondition));
  }

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(java.util.List<? extends T> items) { return new PopupChooserBuilder<>(items); }

  /** Builds a list popup; shown, it prints its title and items (as the renderer shows them) and picks the launcher's answer. */
  public static final class PopupChooserBuilder<T> {
    private final java.util.List<? extends T> myItems;
    private String myTitle;
    private java.util.function.Consumer<? super T> myCallback = item -> {};
    private javax.swing.ListCellRenderer<? super T> myRenderer = new javax.swing.DefaultListCellRenderer();

    PopupChooserBuilder(java.util.List<? extends T> items) { myItems = items; }

    public PopupChooserBuilder<T> setTitle(String title) { myTitle = title; return this; }
    public PopupChooserBuilder<T> setItemChosenCallback(java.util.function.Consumer<? super T> callback) { myCallback = callback; return this; }
    public PopupChooserBuilder<T> setRenderer(javax.swing.ListCellRenderer<? super T> renderer) { myRenderer = renderer; return this; }

    public ChooserPopup createPopup() {
      return new ChooserPopup() {
        @Override
        public void showInBestPositionFor(DataContext dataContext) {
          javax.swing.JList<T> list = new javax.swing.JList<>();
          java.util.List<String> texts = new java.util.ArrayList<>();
          for (int i = 0; i < myItems.size(); i++) {
            java.awt.Component component = myRenderer.getListCellRendererComponent(list, myItems.get(i), i, false, false);
            texts.add(component instanceof javax.swing.JLabel label ? label.getText() : String.valueOf(myItems.get(i)));
          }
          host.Host.INSTANCE.log("Popup: " + myTitle + " " + texts);
          // No user picks here: an answer matching no item's text chooses nothing, and where two
          // items render the same text the first one is chosen.
          int index = texts.indexOf(host.Host.INSTANCE.nextAnswer());
          if (index >= 0) myCallback.accept(myItems.get(index));
        }
      };
    }
  }

  public interface ChooserPopup {
    void showInBestPositionFor(DataContext dataContext);
  }
}
