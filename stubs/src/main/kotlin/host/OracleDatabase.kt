// Stand-in for an Oracle database with utPLSQL installed (it can't be had here): its sessions print the statements
// they receive and answer a reporter's output-cursor call with the lines of the file the launcher named for that
// reporter type (none named: no lines). A run block fails with the error the launcher set, if any.
package host

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import java.nio.file.Files
import java.nio.file.Path
import java.sql.SQLException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object OracleDatabase {
  private val reporterFiles = ConcurrentHashMap<String, Path>()
  private val sessions = AtomicInteger()
  private val reporterType = Regex("""(\w+) := \1\(\)""")

  /** The error a statement running ut_runner.run fails with, or null. */
  @Volatile
  var runError: String? = null

  fun setReporterLines(reporterType: String, file: Path?) {
    if (file == null) reporterFiles.remove(reporterType) else reporterFiles[reporterType] = file
  }

  class Session(val connection: DatabaseConnection) : AutoCloseable {
    override fun close() = Unit
  }

  fun connect(dataSource: LocalDataSource): Session {
    val number = sessions.incrementAndGet()
    Host.log("Oracle session $number opened on ${dataSource.name}")
    return Session { sql, parameters, call, _ ->
      Host.log("Oracle session $number ${if (call) "calls" else "runs"}" +
               (if (parameters.isEmpty()) "" else " with ${parameters.map { if (it is Number) it else it.javaClass.simpleName }}") +
               ":\n" + sql.trimIndent().prependIndent("  "))
      if (!call) {
        runError?.takeIf { "ut_runner.run" in sql }?.let { throw SQLException(it) }
        emptyList()
      }
      else {
        val file = reporterType.find(sql)?.groupValues?.get(1)?.let { reporterFiles[it] }
        file?.let { Files.readAllLines(it).map(::listOf) }.orEmpty()
      }
    }
  }
}
