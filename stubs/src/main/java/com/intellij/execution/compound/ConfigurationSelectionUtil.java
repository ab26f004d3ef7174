// Stand-in for the host platform: a popup choosing among run configurations; shown, it prints them and takes the one
// named by the next input (none: it is closed).
package com.intellij.execution.compound;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import java.awt.Component;
import java.util.List;
import java.util.function.BiConsumer;

public final class ConfigurationSelectionUtil {
  public static ListPopup createPopup(Project project, RunManager runManager, List<RunConfiguration> configurations,
                                      BiConsumer<List<RunConfiguration>, Object> onSelected) {
    return new ListPopup() {
      @Override
      public void showInBestPositionFor(DataContext dataContext) {
        host.Host.INSTANCE.log("Popup: " + String.join(", ", configurations.stream().map(RunConfiguration::getName).toList()));
        String answer = host.Host.INSTANCE.nextAnswer();
        configurations.stream().filter(it -> it.getName().equals(answer)).findFirst().ifPresent(it -> onSelected.accept(List.of(it), null));
      }

      @Override
      public void showUnderneathOf(Component component) { showInBestPositionFor(null); }
    };
  }
}
