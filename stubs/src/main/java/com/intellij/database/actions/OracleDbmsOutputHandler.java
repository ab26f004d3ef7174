// Stand-in for the database plug-in: turns on Oracle's DBMS output for a session.
package com.intellij.database.actions;

import com.intellij.database.dataSource.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;

public class OracleDbmsOutputHandler {
  public void enable(DatabaseConnection connection, int bufferSize) throws SQLException {
    connection.execute("begin dbms_output.enable(?); end;", List.of(bufferSize), false, 0);
  }
}
