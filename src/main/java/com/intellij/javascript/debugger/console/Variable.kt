/*
 * Wraps a debugger tree node as a console node: the node's icon is read under a read action, and
 * its kind and any link decide the type string and the props passed on.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.runReadAction
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import javax.swing.Icon

class Variable(
	text: String,
	contentType: ConsoleViewContentType,
	val variable: XDebuggerTreeNode,
	coloredText: SimpleColoredText? = null,
) : Node(text, contentType, coloredText) {

	override fun hasIcon() = runReadAction { variable.icon != null }

	override fun getJSType(): String {
		// Message nodes are checked first, so they report their own type even when they are
		// leaves.
		return if (variable is MessageTreeNode) {
			"message-tree-node"
		}
		else if (variable.isLeaf) {
			if (variable.link == null) "text" else "tree-link"
		}
		else {
			"tree"
		}
	}

	override fun getJSProps(): MutableMap<String, Any> {
		val jsProps = super.getJSProps()
		jsProps.put("styleClasses", getJSStyles())
		val link = variable.link
		// This relies on the base props storing mutable lists under "text" and "inlineStyles".
		if (link != null) {
			(jsProps.get("text") as MutableList<String>).add(link.linkText)
			(jsProps.get("inlineStyles") as MutableList<String>).add(textAttributesToInlineCss(link.getTextAttributes().toTextAttributes()))
		}
		return jsProps
	}

	private fun getJSStyles(): List<String> {
		// Only plain-text leaves get a content-type style class; every other type gets none.
		return if (getJSType() == "text") listOf(getSelectorName(contentType)) else emptyList()
	}

	override val icon: Icon? get() = runReadAction { variable.icon }
}
