// Stand-in for the database plug-in: an open connection (session) to a database. The database behind it answers a
// statement with the rows of its first result or out cursor.
package com.intellij.database.dataSource;

import java.sql.SQLException;
import java.util.List;

public interface DatabaseConnection {
  List<List<String>> execute(String sql, List<Object> parameters, boolean call, int fetchSize) throws SQLException;
}
