// Stand-in for the host platform: whether runs of a configuration may run side by side.
package com.intellij.execution.configurations;

public enum RunConfigurationSingletonPolicy { SINGLE_INSTANCE, MULTIPLE_INSTANCE, SINGLE_INSTANCE_ONLY, MULTIPLE_INSTANCE_ONLY }
