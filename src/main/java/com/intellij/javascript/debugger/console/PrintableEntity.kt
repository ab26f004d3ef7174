package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.navigation.ItemPresentation
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Icon
import org.jetbrains.concurrency.Promise

/**
 * Shared by every entity, so no two get the same id, whichever thread asks first.
 */
private val entityIds = AtomicInteger()

/**
 * A piece of a console message that the web console's page draws: its type and properties go to the page as JSON, and
 * the page calls back by its [id].
 */
open class PrintableEntity(val text: String, val contentType: ConsoleViewContentType, coloredText: SimpleColoredText? = null, private val userStyle: String? = null) {
  /** Given when the entity is first printed, so the page numbers its entities in order. */
  val id: Int by lazy { entityIds.incrementAndGet() }

  var coloredText: SimpleColoredText? = coloredText
    private set

  // getJSProps reads the colored text each time, so a change shows only in props built after it.
  fun setColoredText(coloredText: SimpleColoredText) {
    this.coloredText = coloredText
  }

  open fun getJSType(): String = "text"

  /** The text's fragments with their inline styles, in the same order. */
  open fun getJSProps(): MutableMap<String, Any> {
    val texts = ArrayList<String>()
    val styles = ArrayList<String>()
    val colored = coloredText
    // Without colored text the whole text is one fragment with the user style, or an empty style
    // when there is none.
    if (colored == null) {
      texts += text
      styles += userStyle ?: ""
    }
    else {
      colored.texts.forEachIndexed { i, fragment ->
        texts += fragment
        // Needs an attribute for every fragment. The attributes' CSS, when not blank, comes first,
        // then the user style, joined with a space.
        styles += listOfNotNull(textAttributesToInlineCss(colored.attributes[i].toTextAttributes()).trim().ifEmpty { null }, userStyle).joinToString(" ")
      }
    }
    // texts and inlineStyles always have the same length, one style per fragment.
    return mutableMapOf("id" to id, "text" to texts, "inlineStyles" to styles)
  }
}

/** An entity drawn as a tree node, with an icon or none. */
abstract class Node(text: String, contentType: ConsoleViewContentType, coloredText: SimpleColoredText? = null) : PrintableEntity(text, contentType, coloredText) {
  open val icon: Icon? get() = null

  abstract fun hasIcon(): Boolean
}

enum class LinkType { SOURCE, BROWSER, MESSAGE }

/** Drawn as its placeholder until the promise gives the entity that replaces it (an object's tree once its presentation is in). */
class DeferredEntity(val promise: Promise<*>, val placeholder: TreeRoot)
  : PrintableEntity(placeholder.text, placeholder.contentType, placeholder.coloredText) {
  /**
   * The placeholder's type and props, its id among them, go to the page; this entity's own id is
   * never sent.
   */
  override fun getJSType(): String = placeholder.getJSType()

  override fun getJSProps(): MutableMap<String, Any> = placeholder.getJSProps()
}

/** A DOM node of the page, drawn by the DOM presentation provider. */
internal class DOMNode private constructor(val presentation: ItemPresentation, val provider: WebConsoleView.DOMPresentationProvider, contentType: ConsoleViewContentType)
  : Node(presentation.presentableText ?: "", contentType, SimpleColoredText(presentation.presentableText ?: "", SimpleTextAttributes.REGULAR_ATTRIBUTES)) {
  override fun hasIcon(): Boolean = false

  /**
   * Only a node with children is drawn as an expandable DOM tree.
   */
  override fun getJSType(): String = if (provider.hasChildren(presentation)) "dom-tree" else "text"

  companion object {
    fun createDOMNode(presentation: ItemPresentation, provider: WebConsoleView.DOMPresentationProvider, contentType: ConsoleViewContentType): DOMNode =
      DOMNode(presentation, provider, contentType)
  }
}
