package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import java.util.ArrayDeque
import java.util.Deque

/**
 * Detect URL and ANSI escape codes in text.
 */
object UrlsAndAnsiParser {
	private val urlFilter = UrlFilter()

	fun parseAndPrint(
		text: String,
		contentType: ConsoleViewContentType,
		printText: (String, ConsoleViewContentType, SimpleColoredText?) -> Unit,
		printUrl: (String, HyperlinkInfo, SimpleColoredText?) -> Unit,
	) {
		// Fragments are chained by offsets into the escape-free text: each one starts where the
		// previous one ends, so the queue covers that text with no gaps, in order.
		val ansiFragmentsQueue: Deque<AnsiFragment> = parseAnsiFragments(text, contentType)

		// Collect the NO ANSI escape codes text
		val textWithoutAnsiEscapes = ansiFragmentsQueue.joinToString(separator = "") { it.text }

		// URL fragments also tile the escape-free text in order, so each one consumes exactly the
		// ANSI fragments up to its end offset and the queue drains front to back.
		for (urlFragment in parseMaybeUrlFragments(textWithoutAnsiEscapes)) {
			val ansiFragsInThisUrlFrag: List<AnsiFragment> = pollFragmentsUntil(
				ansiFragmentsQueue, untilPos = urlFragment.untilPos
			).toList()

			when (urlFragment) {
				is NoUrlFragment -> {
					for (it in ansiFragsInThisUrlFrag) {
						printText(it.text, contentType, listOf(it).toSimpleColoredText(contentType))
					}
				}

				is HasUrlFragment -> {
					// Offsets from the URL filter refer to the escape-free text, not the raw
					// input, which may still contain escape codes.
					val s = textWithoutAnsiEscapes.substring(
						urlFragment.url.highlightStartOffset, urlFragment.url.highlightEndOffset
					)
					printUrl(s, urlFragment.url.hyperlinkInfo!!, ansiFragsInThisUrlFrag.toSimpleColoredText(contentType))
				}
			}
		}
	}

	private fun parseAnsiFragments(
		text: String,
		contentType: ConsoleViewContentType,
	): Deque<AnsiFragment> {
		val ansiFragments = ArrayDeque<AnsiFragment>()

		// This is split by ANSI escape codes
		AnsiEscapeDecoder().escapeText(text, ProcessOutputTypes.STDOUT) { textChunk, attributes ->
			val fragmentContentType = ConsoleViewContentType.getConsoleViewType(attributes)

			// A chunk with no ANSI styling keeps the caller's content type, so for example error
			// output stays styled as error unless an escape code sets its own color.
			val resultFragmentContentType =
				if (contentType != ConsoleViewContentType.NORMAL_OUTPUT && fragmentContentType == ConsoleViewContentType.NORMAL_OUTPUT) {
					contentType
				}
				else {
					fragmentContentType
				}
			// We can split by URL, so we will remember the last position
			val pos = ansiFragments.lastOrNull()?.untilPos ?: 0
			ansiFragments.add(AnsiFragment(pos, textChunk, resultFragmentContentType))
		}

		return ansiFragments
	}

	private fun parseMaybeUrlFragments(text: String) = sequence {
		var pos = 0

		// A null filter result is treated as no URLs, so the whole text comes out as one plain
		// fragment.
		val result = urlFilter.applyFilter(text, text.length)
		val resultItems = result?.resultItems ?: emptyList()

		for (resItem in resultItems) {
			// Add text before URL
			if (resItem.highlightStartOffset > pos) {
				yield(NoUrlFragment(pos, text.substring(pos, resItem.highlightStartOffset)))
			}
			// Add URL
			yield(HasUrlFragment(resItem))
			pos = resItem.highlightEndOffset
		}

		// Add final text after last URL
		if (pos < text.length) {
			// Empty text yields no fragments at all, so nothing is printed.
			yield(NoUrlFragment(pos, text.substring(pos)))
		}
	}

	/** Get fragments in queue from end of previous URL fragment to end of current URL fragment */
	private fun pollFragmentsUntil(ansiFragmentsQueue: Deque<AnsiFragment>, untilPos: Int) = sequence {
		while (ansiFragmentsQueue.isNotEmpty()) {
			val fragment = ansiFragmentsQueue.pollFirst()
			// An ANSI fragment that straddles the boundary is split, and its remainder is pushed
			// back to the front so the next URL fragment starts with it.
			if (fragment.untilPos > untilPos) {
				val (currFragment, nextFragment) = fragment.split(pos = untilPos)
				ansiFragmentsQueue.addFirst(nextFragment)
				yield(currFragment)
				break
			}
			yield(fragment)
			if (fragment.untilPos == untilPos) {
				break
			}
		}
	}

	private fun List<AnsiFragment>.toSimpleColoredText(baseContentType: ConsoleViewContentType): SimpleColoredText? {
		// A single fragment styled like the base type needs no colored text; null lets the caller
		// print it with the plain content type.
		if (size == 1 && this[0].contentType.attributes == baseContentType.attributes) {
			return null // Avoid unnecessary SimpleColoredText for single fragment
		}
		val simpleColoredText = SimpleColoredText()
		for (fragment in this) {
			simpleColoredText.append(fragment.text, fragment.getSimpleTextAttrs(baseContentType))
		}
		return simpleColoredText
	}

	private fun AnsiFragment.getSimpleTextAttrs(baseContentType: ConsoleViewContentType): SimpleTextAttributes {
		// Base attrs come from ANSI
		val attrs = contentType.attributes
		// If base content type hasn't been overridden, keep simple, otherwise, build
		return if (attrs == baseContentType.attributes) {
			SimpleTextAttributes.REGULAR_ATTRIBUTES
		}
		else {
			SimpleTextAttributes.fromTextAttributes(attrs)
		}
	}
}
