// Stand-in for the database plug-in: opens sessions on a data source; the database behind it is host.OracleDatabase.
package com.intellij.database.console.session

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.openapi.project.Project
import host.OracleDatabase

object DatabaseSessionManager {
  @JvmStatic
  fun getFacade(project: Project, dataSource: LocalDataSource, user: Any?, target: Any?, own: Boolean, request: Any?,
                department: DGDepartment): Facade = Facade(dataSource)

  class Facade(private val dataSource: LocalDataSource) {
    /** Runs the block on a new session, closed afterwards. */
    fun <T> run(block: (DatabaseConnection) -> T): T = OracleDatabase.connect(dataSource).use { block(it.connection) }
  }
}
