/*
 * Builds an XML description of a backend Swing component subtree and returns it as a string, and
 * extracts text from a Lux window. The root is found either by a Lux adapter id or by a
 * backend-control data id. Both hierarchy entry points go through getSwingHierarchyAsHTML, which
 * runs XpathDataModelCreator with an extra post-processor. That post-processor calls
 * addReferenceInfoToElement on every element to attach a reference from InvokerService, the
 * backend target and, when known, the control's data id. Any lookup that finds nothing logs a
 * warning and returns an empty string or list.
 */
package com.intellij.cwm.plugin.driver

import com.intellij.driver.model.RdTarget
import com.intellij.driver.model.TextData
import com.intellij.driver.model.transport.Ref
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.performancePlugin.jmxDriver.InvokerService
import com.jetbrains.performancePlugin.remotedriver.sanitizeXmlContent
import com.jetbrains.performancePlugin.remotedriver.dataextractor.TextParser
import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelCreator
import com.jetbrains.performancePlugin.remotedriver.xpath.XpathDataModelExtension
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rdserver.lux.services.LuxHostService

import java.awt.Component
import java.awt.Window

import org.jsoup.helper.W3CDom
import org.w3c.dom.Document
import org.w3c.dom.Element

class RemoteDriverHostService(val session: ClientAppSession) : LifetimedService() {
  companion object {
    private val logger = Logger.getInstance(Companion::class.java)
  }

  @Suppress("unused")
  fun getSubtreeHierarchyLux(id: Int): String {
    val root = LuxHostService.getInstance().getAdapter(id)?.window
    if (root != null) {
      return getSwingHierarchyAsHTML(root)
    }
    logger.warn("Lux element with id $id is not found")
    return ""
  }

  @Suppress("unused")
  fun getSubtreeHierarchyBeControl(dataId: Int): String {
    val root = ConverterStorage.getInstance(session).tryGetComponentByDataId(dataId)
    if (root != null) {
      // BeControl subtrees keep hidden components (onlyVisible is false) and put "backend_" before
      // the reference attribute names; rdTarget and beControlDataId are still written without the
      // prefix.
      return getSwingHierarchyAsHTML(root, false, "backend_")
    }
    logger.warn("BeControl element with dataId $dataId is not found")
    return ""
  }

  private fun getSwingHierarchyAsHTML(window: Component, onlyVisible: Boolean = true, prefix: String = ""): String {
    val modelCreator = XpathDataModelCreator(onlyVisible)
    modelCreator.elementProcessors.add(object : XpathDataModelExtension {
      override val isRemDevExtension: Boolean
        get() = true

      override fun postProcessElement(doc: Document, component: Component, element: Element, parentElement: Element) {
        addReferenceInfoToElement(element, component, prefix)
      }
    })
    // A Window root is left out of the model (includeRoot is false), while any other component
    // becomes the root element itself.
    val doc = modelCreator.create(window, includeRoot = window !is Window)

    val rootElement = doc.documentElement
    // The whole tree is sanitized before serialization, so the string returned below holds the
    // cleaned content.
    rootElement.sanitizeXmlContent()

    val w3cDom = W3CDom()
    return w3cDom.asString(doc)
  }

  private fun addReferenceInfoToElement(element: Element, component: Component, prefix: String = "") {
    // Each call puts the component into InvokerService, so building a tree adds one reference per
    // element; the attributes below all come from that same Ref.
    val ref: Ref = InvokerService.getInstance().putReference(component)

    // Add reference metadata
    element.setAttribute(prefix + "hashCode", ref.identityHashCode().toString())
    element.setAttribute(prefix + "asString", ref.asString())
    element.setAttribute(prefix + "refId", ref.id())
    element.setAttribute(prefix + "javaclass", component.javaClass.name)

    // Add RdTarget metadata - this component belongs to the backend
    element.setAttribute("rdTarget", RdTarget.BACKEND.toString())

    // Add BackendControl dataId if the component exists in ConverterStorage
    val beControlDataId = ConverterStorage.getComponentId(component, session)
    // Components unknown to ConverterStorage simply get no beControlDataId attribute.
    if (beControlDataId != null) {
      element.setAttribute("beControlDataId", beControlDataId.toString())
    }
  }

  @Suppress("unused")
  fun extractTextLux(id: Int): List<TextData> {
    val adapter = LuxHostService.getInstance().getAdapter(id)
    if (adapter != null) {
      val window = adapter.window
      if (window != null) {
        return TextParser.parseComponent(window)
      }
    }
    logger.warn("Lux element with id $id is not found")
    return emptyList()
  }
}
