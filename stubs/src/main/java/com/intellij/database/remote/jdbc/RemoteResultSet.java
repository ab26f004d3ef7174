// Stand-in for the database plug-in: the current row of a result.
package com.intellij.database.remote.jdbc;

import java.sql.SQLException;

public interface RemoteResultSet {
  String getString(int column) throws SQLException;
}
