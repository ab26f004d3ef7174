// Stand-in for the host platform: a component that adds data to the data context of what is inside it.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);

  /** A panel holding the component and providing the data. */
  static JComponent wrapComponent(JComponent component, UiDataProvider provider) {
    class Wrapper extends JPanel implements UiDataProvider {
      Wrapper() {
        super(new BorderLayout());
        add(component, BorderLayout.CENTER);
      }

      @Override
      public void uiDataSnapshot(DataSink sink) { provider.uiDataSnapshot(sink); }
    }
    return new Wrapper();
  }
}
