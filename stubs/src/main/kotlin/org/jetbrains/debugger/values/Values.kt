// Stand-in for the script-debugger library: values of the debugged VM.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable

enum class ValueType { OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL, SYMBOL, BIGINT }

interface Value {
  val type: ValueType
  val valueString: String?
}

interface ObjectValue : Value {
  val className: String?
  val properties: Promise<List<Variable>>
}
