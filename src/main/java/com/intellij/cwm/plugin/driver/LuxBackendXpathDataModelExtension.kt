package com.intellij.cwm.plugin.driver

import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelExtension
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer

import java.awt.Component

import org.w3c.dom.Document
import org.w3c.dom.Element

class LuxBackendXpathDataModelExtension : XpathDataModelExtension {
  override val isRemDevExtension: Boolean
    get() = true

  /**
   * When only visible items are requested, or outside direct transfer, the list is returned
   * unchanged.
   */
  override fun filterChildItems(
    component: Component,
    filteredItems: List<Component>,
    onlyVisibleItems: Boolean,
  ): List<Component> {
    // Under direct transfer, hidden or zero-sized children are filtered out (only when type is not visible),
    // leaving some components that could still be relevant (e.g. IdeMenuBar).
    return if (!onlyVisibleItems && component.isUnderDirectTransfer())
      // IdeMenuBar and ActionMenu are matched by simple class name, so they are kept even at zero
      // width or height, but they must still be visible and showing.
      filteredItems.filter { it.isVisible && it.isShowing && (it.bounds.width > 0 && it.bounds.height > 0 || it.javaClass.simpleName in listOf("IdeMenuBar", "ActionMenu")) }
    else filteredItems
  }

  override fun postProcessElement(
    doc: Document,
    component: Component,
    element: Element,
    parentElement: Element,
  ) {
    // No-op.
  }
}
