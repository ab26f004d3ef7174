package com.intellij.javascript.debugger.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathUtil;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page (its URL) debugged in a browser; the browser is kept as its id in engineId.
 */
public class JavaScriptDebugConfiguration extends RunConfigurationBase {
  private @Nullable String uri;
  private @Nullable String engineId;
  /**
   * The list is final and returned as it is, so callers change the mappings through the list
   * getMappings returns.
   */
  private final List<RemoteUrlMappingBean> mappings = new ArrayList<>();
  private boolean useFirstLineBreakpoints;
  private boolean useTemporaryUserDataDir;
  /**
   * On by default, unlike the other flags.
   */
  private boolean allowSourceMapHeavyProcessing = true;

  public JavaScriptDebugConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public @Nullable String getUri() { return uri; }

  public void setUri(@Nullable String uri) { this.uri = uri; }

  public @Nullable String getEngineId() { return engineId; }

  public void setEngineId(@Nullable String engineId) { this.engineId = engineId; }

  public @NotNull List<RemoteUrlMappingBean> getMappings() { return mappings; }

  public boolean isUseFirstLineBreakpoints() { return useFirstLineBreakpoints; }

  public void setUseFirstLineBreakpoints(boolean value) { useFirstLineBreakpoints = value; }

  public boolean isUseTemporaryUserDataDir() { return useTemporaryUserDataDir; }

  public void setUseTemporaryUserDataDir(boolean value) { useTemporaryUserDataDir = value; }

  public boolean isAllowSourceMapHeavyProcessing() { return allowSourceMapHeavyProcessing; }

  public void setAllowSourceMapHeavyProcessing(boolean value) { allowSourceMapHeavyProcessing = value; }

  /** The name is the last segment of the URL (the page's file name), or the whole URL when it has none. */
  public void setGeneratedName() {
    // Example: a URL ending in /app/index.html gives the name index.html. A URL ending in '/'
    // gives an empty name, so the whole URL is used. With no URL at all, the name is set to null.
    String name = uri == null ? "" : PathUtil.getFileName(uri);
    setName(name.isEmpty() ? uri : name);
  }

  public @NotNull SettingsEditor<JavaScriptDebugConfiguration> getConfigurationEditor() {
    // Each call makes a new editor.
    return new JavaScriptDebugSettingsEditor(getProject());
  }

  /** The runner does the work (it opens or debugs the page); the state only marks the configuration runnable. */
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // The state's execute returns null, so no process or console comes from it.
    return (executor1, runner) -> null;
  }
}
