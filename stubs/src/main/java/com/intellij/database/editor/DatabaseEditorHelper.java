// Stand-in for the database plug-in: opens the source of a database object in an editor (printed here).
package com.intellij.database.editor;

import com.intellij.openapi.project.Project;
import host.Host;

public final class DatabaseEditorHelper {
  public static void openSourceEditor(Project project, String dataSourceId, String objectName, int line) {
    Host.INSTANCE.log("Open the source of " + objectName + " at line " + line + " (data source " + dataSourceId + ")");
  }
}
