package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.execution.testframework.sm.ServiceMessageBuilder
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageParserCallback
import java.text.ParseException
import java.util.concurrent.atomic.AtomicReference

/**
 * Passes a reporter line on as it is, except a test failure whose message compares an actual with an expected value:
 * that one gets both values as the failure's `actual` and `expected`, so the test tree can show the difference.
 */
internal class UtPlSqlOutputPreprocessor(
  private val result: AtomicReference<String?>,
  private val handler: UtPlSqlHandler,
) : ServiceMessageParserCallback {
  override fun regularText(text: String) {
    // Holds only the last line handed over; each callback replaces it.
    result.set(text)
  }

  override fun parseException(e: ParseException, text: String) {
    // An unparsable line is still passed on as plain text, not dropped.
    LOG.warn("Unparsable reporter line: $text", e)
    result.set(text)
  }

  override fun serviceMessage(message: ServiceMessage) {
    result.set(if (message.messageName == "testFailed") withComparison(message) else message.toString())
  }

  private fun withComparison(message: ServiceMessage): String {
    val attributes = message.attributes
    // Message and details are searched line by line. The first trimmed line that handler.expected
    // matches in full gives actual (group 1) and expected (group 2).
    val comparison = listOfNotNull(attributes["message"], attributes["details"])
                       .flatMap { it.lines() }
                       .firstNotNullOfOrNull { handler.expected.matchEntire(it.trim()) }
                     ?: return message.toString()
    val builder = ServiceMessageBuilder.testFailed(attributes["name"])
    // Every original attribute but name is copied, since testFailed already set the name.
    attributes.forEach { (key, value) -> if (key != "name") builder.addAttribute(key, value) }
    return builder
      .addAttribute("actual", comparison.groupValues[1])
      .addAttribute("expected", comparison.groupValues[2])
      .addAttribute("type", "comparisonFailure")
      .toString()
  }
}
