// Stand-in for the host platform: a condition on components that tells its listeners when it changes.
package com.intellij.ui.layout

import javax.swing.AbstractButton

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}

/** Whether the button is selected. */
val AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected

    override fun addListener(listener: (Boolean) -> Unit) {
      addChangeListener { listener(isSelected) }
    }
  }
