/*
 * Static helpers for JavaScript debugging. stopDebugSessions gathers the running sessions of one
 * debug process class across every open project. It asks the user once with a yes/no dialog and
 * stops them all only on yes. findExistingConfiguration scans a project's JavaScript debug run
 * configurations for one whose URL and engine id both match.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.SmartList;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.connection.VmConnection;

public final class JavaScriptDebugSessionsUtil {
  private JavaScriptDebugSessionsUtil() {
  }

  public static boolean stopDebugSessions(String issueText,
                                          Class<? extends JavaScriptDebugProcess<? extends VmConnection<?>>> debugProcessClass) {
    List<XDebugSession> sessionsToStop = new SmartList<>();

    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      XDebuggerManager xDebuggerManager = XDebuggerManager.getInstance(project);
      for (JavaScriptDebugProcess<? extends VmConnection<?>> debugProcess : xDebuggerManager.getDebugProcesses(debugProcessClass)) {
        XDebugSession session = debugProcess.getSession();
        // Sessions that are already stopped are skipped, so they are neither counted in the dialog
        // nor stopped again.
        if (!session.isStopped()) {
          sessionsToStop.add(session);
        }
      }
    }

    if (!sessionsToStop.isEmpty()) {
      int pluralInt = sessionsToStop.size();
      // One session is shown by its quoted name, while several are shown by their count: three
      // sessions give "3". pluralInt is also passed so the message can pick its plural form.
      String plural = pluralInt == 1 ? "'" + sessionsToStop.get(0).getSessionName() + "'" : String.valueOf(pluralInt);
      int answer = MessageDialogBuilder
        .yesNo(JSDebuggerBundle.message("dialog.title.stop.debugger.session"),
          JSDebuggerBundle.message("message.text.do.you.want.to.stop.0.sessions", issueText, plural, pluralInt))
        .show();
      // Any answer other than YES returns false and stops none of the collected sessions.
      if (answer != Messages.YES) {
        return false;
      }

      for (XDebugSession session : sessionsToStop) {
        session.stop();
      }
    }
    // True is also returned when no session was running, in which case no dialog is shown.
    return true;
  }

  @ApiStatus.Internal
  public static @Nullable RunnerAndConfigurationSettings findExistingConfiguration(@NotNull String url,
                                                                                   @Nullable String browserId,
                                                                                   @NotNull Project project) {
    List<RunnerAndConfigurationSettings> configurationSettingsList =
      RunManager.getInstance(project).getConfigurationSettingsList(JavascriptDebugConfigurationType.getTypeInstance());
    for (RunnerAndConfigurationSettings settings : configurationSettingsList) {
      RunConfiguration runConfiguration = settings.getConfiguration();
      if (runConfiguration instanceof JavaScriptDebugConfiguration jsDbgrRunConfiguration) {
        String configurationUrl = jsDbgrRunConfiguration.getUri();
        String configurationEngineId = jsDbgrRunConfiguration.getEngineId();
        // A null browserId matches only configurations whose engine id is null. The first match in
        // the run manager's list order wins, and null is returned when none match.
        if (Objects.equals(configurationUrl, url) && Objects.equals(configurationEngineId, browserId)) {
          return settings;
        }
      }
    }
    return null;
  }
}
