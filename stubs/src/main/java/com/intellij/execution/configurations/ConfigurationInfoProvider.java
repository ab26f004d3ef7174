// Stand-in for the host platform: what a runner is told of the configuration it makes its settings for.
package com.intellij.execution.configurations;

/**
 * Empty here; the platform declares the runner and configuration getters.
 */
public interface ConfigurationInfoProvider {
}
