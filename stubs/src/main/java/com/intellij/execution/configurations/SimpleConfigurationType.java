// Stand-in for the host platform: a run configuration type that is its own single factory.
package com.intellij.execution.configurations;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;

  protected SimpleConfigurationType(String id, String name) {
    super(null);
    myId = id;
    myName = name;
  }

  @Override
  public ConfigurationType getType() { return this; }

  @Override
  public String getId() { return myId; }

  @Override
  public String getDisplayName() { return myName; }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{this}; }
}
