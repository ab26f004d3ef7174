// Stand-in for the host platform: makes a run configuration from a context; registered in plugin.xml.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public abstract ConfigurationFactory getConfigurationFactory();

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  /** The registered producer of the class. */
  public static <T extends RunConfigurationProducer<?>> T getInstance(Class<? extends T> producerClass) {
    for (Object producer : host.PluginXml.INSTANCE.extensions("com.intellij.runConfigurationProducer")) {
      if (producerClass.isInstance(producer)) return producerClass.cast(producer);
    }
    try {
      return producerClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The run manager's configuration of this producer's type that is the one it would make from the context, or null. */
  @SuppressWarnings("unchecked")
  public RunnerAndConfigurationSettings findExistingConfiguration(ConfigurationContext context) {
    for (RunnerAndConfigurationSettings settings : RunManager.getInstance(context.getProject()).getConfigurationSettingsList(getConfigurationFactory().getType())) {
      if (isConfigurationFromContext((T)settings.getConfiguration(), context)) return settings;
    }
    return null;
  }

  /** Whether the configuration is the one this producer would make from the context (a producer tells; the base: no). */
  public boolean isConfigurationFromContext(T configuration, ConfigurationContext context) { return false; }

  /** A configuration of the producer's factory set up from the context; null where the producer declines it. */
  @SuppressWarnings("unchecked")
  public RunnerAndConfigurationSettings createConfigurationFromContext(ConfigurationContext context) {
    RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createConfiguration("", getConfigurationFactory());
    Ref<PsiElement> sourceElement = new Ref<>(context.getPsiLocation());
    // Gives the settings themselves; the platform gives a ConfigurationFromContext.
    return setupConfigurationFromContext((T)settings.getConfiguration(), context, sourceElement) ? settings : null;
  }
}
