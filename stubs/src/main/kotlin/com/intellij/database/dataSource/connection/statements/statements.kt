// Stand-in for the database plug-in: statements run on a connection, their parameters and what handles their results.
package com.intellij.database.dataSource.connection.statements

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.remote.jdbc.RemoteResultSet

class Configuration(val fetchSize: Int = 0)

enum class StandardExecutionMode { GENERIC }

class CallableStatementData {
  class SimpleOutParameter(val index: Int, val sqlType: Int)
}

class StatementParameters {
  private val parameters = mutableListOf<Any>()

  fun parameter(parameter: Any): StatementParameters = apply { parameters += parameter }

  fun asCallData(sql: String): CallData = CallData(sql, parameters.toList())

  class CallData(val sql: String, val parameters: List<Any>)
}

/** Handles the rows of a statement's result. */
fun interface ResultsProcessor {
  fun process(rows: List<List<String>>)
}

object StandardResultsProcessors {
  /** Hands each row of the first result to the consumer. */
  fun firstResult(consumer: (RemoteResultSet) -> Unit): ResultsProcessor = ResultsProcessor { rows ->
    rows.forEach { row -> consumer(RemoteResultSet { row[it - 1] }) }
  }
}

class SmartStatements private constructor(private val connection: DatabaseConnection) {
  fun simple(): Simple = Simple()

  fun call(configuration: Configuration): Call = Call(configuration)

  inner class Simple {
    fun noisy(): Simple = this

    fun execute(sql: String, consumer: (List<String>) -> Unit) {
      connection.execute(sql, emptyList(), false, 0).forEach(consumer)
    }
  }

  inner class Call(private val configuration: Configuration) {
    fun noisy(): Call = this

    fun execute(data: StatementParameters.CallData, mode: StandardExecutionMode, processor: ResultsProcessor) {
      processor.process(connection.execute(data.sql, data.parameters, true, configuration.fetchSize))
    }
  }

  companion object {
    @JvmStatic
    fun poweredBy(connection: DatabaseConnection): SmartStatements = SmartStatements(connection)
  }
}
