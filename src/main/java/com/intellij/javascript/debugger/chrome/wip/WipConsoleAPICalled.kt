/*
 * Renders one runtime console API call event into a ConsoleMessageBuilder. print picks a content
 * type from the event type, closes a group early for END_GROUP, and otherwise wraps everything
 * between startMessage and endMessage: a link to the top call frame, then per-type output.
 * printParameters writes the arguments separated by spaces and hands off to printFormatted when
 * the first argument is a string with a format specifier. printFormatted consumes arguments per
 * specifier, then calls back into printParameters for the leftovers, starting past index 0 so the
 * hand-off is not repeated.
 */
package com.intellij.javascript.debugger.chrome.wip

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.JavaScriptConsoleViewContentTypes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import java.math.BigDecimal
import java.math.MathContext
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.wip.WipValueManager
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

internal class WipConsoleAPICalled(private val message: ConsoleAPICalledEventData, private val vm: WipVm) : ConsoleMessage {
  override fun print(printer: ConsoleMessageBuilder) {
    val stackTrace = message.stackTrace
    // ERROR, WARNING, INFO and DEBUG get log styles; every other type, TRACE and ASSERT included,
    // uses normal output.
    val contentType = when (message.type()) {
      ConsoleAPICalledEventData.EventType.ERROR -> ConsoleViewContentType.LOG_ERROR_OUTPUT
      ConsoleAPICalledEventData.EventType.WARNING -> ConsoleViewContentType.LOG_WARNING_OUTPUT
      ConsoleAPICalledEventData.EventType.INFO -> ConsoleViewContentType.LOG_INFO_OUTPUT
      ConsoleAPICalledEventData.EventType.DEBUG -> ConsoleViewContentType.LOG_DEBUG_OUTPUT
      else -> ConsoleViewContentType.NORMAL_OUTPUT
    }

    // END_GROUP only closes the current group, returning before startMessage so no empty message
    // is opened.
    if (message.type() == ConsoleAPICalledEventData.EventType.END_GROUP) {
      printer.groupEnd()
      return
    }

    printer.startMessage(contentType)

    val topFrame = stackTrace?.callFrames()?.firstOrNull()
    // The link is added only when the top frame has a real url; an empty url and the literal
    // string "undefined" are skipped.
    if (topFrame != null && !(topFrame.url().isEmpty() || topFrame.url() == "undefined")) {
      printer.addMessageLink(topFrame.url(), topFrame.lineNumber, topFrame.columnNumber, topFrame.functionName(), true)
    }

    when (message.type()) {
      ConsoleAPICalledEventData.EventType.ERROR, ConsoleAPICalledEventData.EventType.WARNING, ConsoleAPICalledEventData.EventType.TRACE -> {
        printParameters(printer, contentType)
        // The stack trace follows the arguments in the same content type; stackTrace may be null
        // here.
        printer.printStackTrace(contentType, stackTrace)
      }
      ConsoleAPICalledEventData.EventType.START_GROUP, ConsoleAPICalledEventData.EventType.START_GROUP_COLLAPSED -> {
        // A string argument names the group by its raw value; any other type uses its description,
        // or "console.group()" when that is null. args()[0] is read without a size check.
        val groupName = when (message.args()[0].type()) {
          RemoteObjectValue.Type.STRING -> {
            message.args()[0].value() as String
          }
          else -> message.args()[0].description ?: "console.group()"
        }
        val collapsed = message.type() == ConsoleAPICalledEventData.EventType.START_GROUP_COLLAPSED
        printer.groupStart(groupName, collapsed)
      }
      // xmlView is true only for DIRXML; DIR prints its values with xmlView false.
      ConsoleAPICalledEventData.EventType.DIR, ConsoleAPICalledEventData.EventType.DIRXML -> printParameters(printer, contentType, xmlView = message.type() != ConsoleAPICalledEventData.EventType.DIR)
      ConsoleAPICalledEventData.EventType.CLEAR -> {
        printer.clear()
        // The notice is printed after clearing, so it is the first thing left in the console.
        printer.append("Console was cleared", ConsoleViewContentType.getConsoleViewType(ConsoleMessageBuilder.CONSOLE_INFO_KEY))
      }
      ConsoleAPICalledEventData.EventType.ASSERT -> {
        printer.append("Assertion failed: ", contentType)
        printParameters(printer, contentType)
      }
      else -> printParameters(printer, contentType)
    }
    printer.endMessage()
  }

  /**
   * Only a call with startFrom 0 can switch to formatted printing. Example: args ["%d items", 3,
   * x] go to printFormatted, which consumes 3 and then calls this with startFrom 2 to print " x".
   */
  private fun printParameters(printer: ConsoleMessageBuilder, contentType: ConsoleViewContentType, startFrom: Int = 0, xmlView: Boolean = true) {
    if (startFrom == 0 && message.args().size > 1 && hasFormat(message.args()[0])) {
      printFormatted(printer, contentType)
      return
    }

    var i = startFrom
    val size = message.args().size
    while (i < size) {
      val parameter = message.args()[i]
      // The space is skipped only at index 0, so leftovers after formatted text still start with a
      // space.
      if (i != 0) {
        printer.append(" ", contentType)
      }

      // Booleans, undefined and symbols use the keyword style, numbers the number style; other
      // types keep the message content type.
      val valueContentType = getKeyByValueType(parameter.type())?.let {
        ConsoleViewContentType.getConsoleViewType(it)
      } ?: contentType

      // Arguments with an objectId are stored for inspection; otherwise the value, then the
      // description, then a bare "undefined" is tried. An argument matching none prints nothing
      // but still gets its separator.
      if (!parameter.objectId.isNullOrEmpty()) {
        val valueManager = (vm.evaluateContext as EvaluateContextBase<*>).valueManager as WipValueManager
        printer.printAndStoreValueToInspect(valueManager.createValue(parameter)!!, null, valueContentType, xmlView)
      }
      else if (parameter.value() != null) {
        printer.append(parameter.value().toString(), valueContentType)
      }
      else if (!StringUtil.isEmpty(parameter.description)) {
        printer.append(parameter.description!!, valueContentType)
      }
      else if (parameter.type().name == "UNDEFINED") {
        printer.append("undefined", ConsoleViewContentType.getConsoleViewType(JavaScriptConsoleViewContentTypes.KEYWORD_KEY))
      }

      i++
    }
  }

  private fun getKeyByValueType(type: RemoteObjectValue.Type?): Key<Any>? {
    return when (type) {
      RemoteObjectValue.Type.BOOLEAN,
      RemoteObjectValue.Type.UNDEFINED,
      RemoteObjectValue.Type.SYMBOL -> JavaScriptConsoleViewContentTypes.KEYWORD_KEY
      RemoteObjectValue.Type.NUMBER -> JavaScriptConsoleViewContentTypes.NUMBER_KEY
      else -> null
    }
  }

  // Applies the format specifiers of the first argument, then prints the arguments left over
  private fun printFormatted(printer: ConsoleMessageBuilder, contentType: ConsoleViewContentType) {
    // index scans for the next specifier, prevIndex marks literal text not yet printed,
    // nextArgument is the next argument to consume, and style holds the latest %c value for all
    // later text.
    val format = message.args()[0].value().toString()
    var index = 0
    var prevIndex = 0
    var nextArgument = 1
    var style: String? = null

    // Stops when the format or the arguments run out; unused specifiers are then printed literally
    // by the final append.
    while (index + 1 < format.length && nextArgument < message.args().size) {
      // Looks for '%' followed by a specifier letter; index + 1 must stay in range, so a trailing
      // '%' never matches.
      while (index + 1 < format.length && (format[index] != '%' || !isSpecifier(format[index + 1]))) {
        index += 1
      }
      if (index + 1 == format.length) {
        break
      }

      printer.append(format.substring(prevIndex, index), contentType, style)

      val parameter = message.args()[nextArgument]

      when (format[index + 1]) {
        's' -> {
          printer.append(parameter.description ?: parameter.value().toString(), contentType, style)
          nextArgument++
        }
        'f' -> {
          val description = parameter.description ?: parameter.value().toString()
          val number = ConsoleViewContentType.getConsoleViewType(JavaScriptConsoleViewContentTypes.NUMBER_KEY)
          // %f parses the description as a float, e.g. "3.5" gives "3.5"; text that fails to parse
          // prints "NaN".
          printer.append(try { description.toFloat().toString() } catch (ignored: Exception) { "NaN" }, number, style)
          nextArgument++
        }
        'd', 'i' -> {
          val description = parameter.description ?: parameter.value().toString()
          val number = ConsoleViewContentType.getConsoleViewType(JavaScriptConsoleViewContentTypes.NUMBER_KEY)
          // %d and %i first parse a base-10 long; "3.7" or a value beyond Long range falls to
          // BigDecimal rounded to 34 digits, so "3.7" stays "3.7"; non-numeric text prints "NaN".
          printer.append(try { description.toLong(10).toString() } catch (ignored: Exception) { try { BigDecimal(description).round(MathContext.DECIMAL128).toString() } catch (ignored: java.lang.Exception) { "NaN" } }, number, style)
          nextArgument++
        }
        'o', 'O' -> {
          val valueManager = (vm.evaluateContext as EvaluateContextBase<*>).valueManager as WipValueManager
          val value = valueManager.createValue(parameter)
          if (value != null) {
            // The object is stored for inspection without the current style; when createValue
            // returns null its text is printed instead.
            printer.printAndStoreValueToInspect(value, null, contentType, false)
          }
          else {
            printer.append(parameter.description ?: parameter.value().toString(), contentType, style)
          }

          nextArgument++
        }
        'c' -> {
          // %c prints nothing itself; its argument's value styles all following text.
          style = parameter.value().toString()
          nextArgument++
        }
        else -> printer.append(format.substring(index, index + 2), contentType, style)
      }

      // Skips both specifier characters, e.g. "a %s b" with index 2 sets prevIndex to 4, so " b"
      // is the next literal.
      prevIndex = index + 2
      index += 2
    }

    printer.append(format.substring(prevIndex, format.length), contentType, style)
    // Arguments not consumed by specifiers are printed from nextArgument on.
    printParameters(printer, contentType, nextArgument)
  }

  private fun isSpecifier(c: Char): Boolean {
    return c == 's' || c == 'f' || c == 'i' || c == 'd' || c == 'o' || c == 'O' || c == 'c'
  }

  /**
   * Only the presence of a two-character specifier counts, so a string like "100%" as the first
   * argument leads to plain printing.
   */
  private fun hasFormat(remoteObjectValue: RemoteObjectValue): Boolean {
    if (remoteObjectValue.type() != RemoteObjectValue.Type.STRING) {
      return false
    }

    val s = remoteObjectValue.value().toString()
    return s.contains("%s") || s.contains("%f") || s.contains("%i") || s.contains("%d") || s.contains("%o") || s.contains("%O") || s.contains("%c")
  }
}
