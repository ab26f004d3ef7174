// Stand-in for the performance-testing plug-in's UI-test driver: keeps a DOM tree to characters XML 1.0 allows.
package com.jetbrains.performancePlugin.remotedriver

import org.w3c.dom.Element
import org.w3c.dom.Node

private fun String.sanitized(): String = filter { it == '\t' || it == '\n' || it == '\r' || it in '\u0020'..'\uD7FF' || it in '\uE000'..'\uFFFD' }

/** Drops the characters XML cannot hold from the attributes and texts of the element and everything under it. */
fun Element.sanitizeXmlContent() {
  for (i in 0 until attributes.length) attributes.item(i).let { it.nodeValue = it.nodeValue.sanitized() }
  for (i in 0 until childNodes.length) {
    val child = childNodes.item(i)
    when (child.nodeType) {
      Node.ELEMENT_NODE -> (child as Element).sanitizeXmlContent()
      Node.TEXT_NODE -> child.nodeValue = child.nodeValue.sanitized()
    }
  }
}
