// Stand-in for the performance-testing plug-in's UI-test driver: turns a Swing component tree into an XML document
// (one element a component, with its class and text), letting the extensions filter each component's children and
// add to each element.
package com.jetbrains.performancePlugin.remotedriver.xpath

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.performancePlugin.remotedriver.dataextractor.TextParser
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.awt.Component
import java.awt.Container
import javax.xml.parsers.DocumentBuilderFactory

interface XpathDataModelExtension {
  val isRemDevExtension: Boolean

  fun filterChildItems(component: Component, filteredItems: List<Component>, onlyVisibleItems: Boolean): List<Component> = filteredItems

  fun postProcessElement(doc: Document, component: Component, element: Element, parentElement: Element)

  companion object {
    val EP_NAME = ExtensionPointName<XpathDataModelExtension>("com.jetbrains.performancePlugin.xpathDataModelExtension")
  }
}

class XpathDataModelCreator(private val onlyVisible: Boolean) {
  val elementProcessors: MutableList<XpathDataModelExtension> = XpathDataModelExtension.EP_NAME.extensionList.toMutableList()

  fun create(component: Component, includeRoot: Boolean): Document {
    val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
    val html = doc.createElement("html").also(doc::appendChild)
    val body = doc.createElement("body").also(html::appendChild)
    if (includeRoot) add(doc, component, body) else children(component).forEach { add(doc, it, body) }
    return doc
  }

  private fun children(component: Component): List<Component> {
    var items = (component as? Container)?.components?.toList().orEmpty()
    if (onlyVisible) items = items.filter { it.isVisible }
    for (processor in elementProcessors) items = processor.filterChildItems(component, items, onlyVisible)
    return items
  }

  private fun add(doc: Document, component: Component, parent: Element) {
    val element = doc.createElement("div")
    element.setAttribute("class", component.javaClass.simpleName)
    TextParser.textOf(component)?.let { element.setAttribute("visible_text", it) }
    parent.appendChild(element)
    elementProcessors.forEach { it.postProcessElement(doc, component, element, parent) }
    children(component).forEach { add(doc, it, element) }
  }
}
