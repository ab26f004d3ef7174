// Stand-in for the host platform: a settings page, and the simple one made of a ConfigurableUi over a settings object.
package com.intellij.openapi.options

import java.util.function.Supplier
import javax.swing.JComponent

interface Configurable {
  fun getDisplayName(): String

  fun createComponent(): JComponent?

  fun isModified(): Boolean

  fun apply()

  fun reset()
}

class SimpleConfigurable<UI : ConfigurableUi<S>, S : Any> private constructor(private val displayName: String, private val uiClass: Class<UI>,
                                                                             private val settingsGetter: Supplier<S>) : Configurable {
  private var ui: UI? = null

  override fun getDisplayName(): String = displayName

  override fun createComponent(): JComponent = (ui ?: uiClass.getDeclaredConstructor().newInstance().also { ui = it }).getComponent()

  override fun isModified(): Boolean = ui?.isModified(settingsGetter.get()) == true

  override fun apply() {
    ui?.apply(settingsGetter.get())
  }

  override fun reset() {
    ui?.reset(settingsGetter.get())
  }

  companion object {
    /**
     * The id is dropped, while the platform's SimpleConfigurable keeps it as its searchable id.
     */
    @JvmStatic
    fun <UI : ConfigurableUi<S>, S : Any> create(id: String, displayName: String, uiClass: Class<UI>, settingsGetter: Supplier<S>): SimpleConfigurable<UI, S> =
      SimpleConfigurable(displayName, uiClass, settingsGetter)
  }
}
