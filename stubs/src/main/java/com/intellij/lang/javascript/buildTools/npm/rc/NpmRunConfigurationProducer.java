// Stand-in for the JavaScript plug-in: makes an npm run configuration from a script of a package.json (the element is
// the script's command or name).
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class NpmRunConfigurationProducer extends LazyRunConfigurationProducer<NpmRunConfiguration> {
  @Override
  public ConfigurationFactory getConfigurationFactory() { return NpmConfigurationType.getInstance(); }

  /** The script property the element is in, when it is in the "scripts" object of a package.json. */
  private static JsonProperty script(PsiElement element) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (e instanceof JsonProperty property && property.getParent() instanceof JsonObject scripts &&
          scripts.getParent() instanceof JsonProperty owner && "scripts".equals(owner.getName()) &&
          "package.json".equals(element.getContainingFile().getName())) {
        return property;
      }
    }
    return null;
  }

  @Override
  protected boolean setupConfigurationFromContext(NpmRunConfiguration configuration, ConfigurationContext context, Ref<PsiElement> sourceElement) {
    JsonProperty script = script(context.getPsiLocation());
    if (script == null) return false;
    configuration.setPackageJsonPath(context.getPsiLocation().getContainingFile().getVirtualFile().getPath());
    configuration.setScriptNames(List.of(script.getName()));
    configuration.setName(script.getName());
    sourceElement.set(script);
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(NpmRunConfiguration configuration, ConfigurationContext context) {
    JsonProperty script = script(context.getPsiLocation());
    return script != null && configuration.getScriptNames().equals(List.of(script.getName())) &&
           context.getPsiLocation().getContainingFile().getVirtualFile().getPath().equals(configuration.getPackageJsonPath());
  }
}
