/*
 * Builds JavaScript debug run configurations whose run settings are a plain map of options. The
 * base class gets a getter and a setter that copy the URI and engine id between a configuration
 * and such a map. Two settings count as similar when only their URI values are equal.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.javascript.JSRunConfigurationBuilderBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptDebugConfigurationBuilder extends JSRunConfigurationBuilderBase<JavaScriptDebugConfiguration, Map<String, Object>> {
  public static final String NAME = "jsdebug";
  public static final String URI = "uri";
  public static final String ENGINE_ID = "engine-id";

  public JavaScriptDebugConfigurationBuilder(@NotNull Project project) {
    super(project, NAME, JavascriptDebugConfigurationType.getTypeInstance(),
          JavaScriptDebugConfigurationBuilder::getRunSettings,
          JavaScriptDebugConfigurationBuilder::setRunSettings);
  }

  @Override
  protected @NotNull Map<String, Object> createRunSettings(@Nullable VirtualFile baseDir,
                                                           @Nullable String configPath,
                                                           @NotNull Map<String, Object> options) {
    // The options map is returned as is, so the base dir and config path play no part in the
    // settings.
    return options;
  }

  @Override
  protected boolean isSimilar(@NotNull Map<String, Object> s1, @NotNull Map<String, Object> s2) {
    // The engine id is not compared, so the same URI with different engines counts as similar; two
    // missing URIs also match, since null equals null.
    return Objects.equals(s1.get(URI), s2.get(URI));
  }

  private static @NotNull Map<String, Object> getRunSettings(@NotNull JavaScriptDebugConfiguration configuration) {
    Map<String, Object> map = new HashMap<>();
    map.put(URI, configuration.getUri());
    map.put(ENGINE_ID, configuration.getEngineId());
    return map;
  }

  private static void setRunSettings(@NotNull JavaScriptDebugConfiguration configuration,
                                     @NotNull Map<String, Object> runSettings) {
    // Both casts expect String values, so any other type stored under these keys throws a
    // ClassCastException; a missing key sets the field to null.
    configuration.setUri((String)runSettings.get(URI));
    configuration.setEngineId((String)runSettings.get(ENGINE_ID));
  }
}
