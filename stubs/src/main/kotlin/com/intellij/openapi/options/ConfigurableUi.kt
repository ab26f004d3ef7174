// Stand-in for the host platform: the UI of a settings page over a settings object.
package com.intellij.openapi.options

interface ConfigurableUi<S> {
  fun reset(settings: S)

  fun isModified(settings: S): Boolean

  fun apply(settings: S)

  fun getComponent(): javax.swing.JComponent
}
