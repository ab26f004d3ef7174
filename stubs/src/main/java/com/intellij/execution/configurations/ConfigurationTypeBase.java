// Stand-in for the host platform: a run configuration type with its id, name, description, icon and factories.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final String myDisplayName;
  private final List<ConfigurationFactory> myFactories = new ArrayList<>();

  /**
   * Description and icon are dropped in this stub; the platform's ConfigurationTypeBase keeps both
   * and returns them.
   */
  protected ConfigurationTypeBase(String id, String displayName, String description, NotNullLazyValue<Icon> icon) {
    myId = id;
    myDisplayName = displayName;
  }

  protected void addFactory(ConfigurationFactory factory) { myFactories.add(factory); }

  @Override
  public String getId() { return myId; }

  @Override
  public String getDisplayName() { return myDisplayName; }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() { return myFactories.toArray(new ConfigurationFactory[0]); }

  public String getHelpTopic() { return null; }
}
