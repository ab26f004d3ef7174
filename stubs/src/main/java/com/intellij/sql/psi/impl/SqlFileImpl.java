// Stand-in for the SQL plug-in: an SQL file's group of declarations.
package com.intellij.sql.psi.impl;

import java.util.List;

public final class SqlFileImpl {
  public interface GroupImpl<T> {
    List<T> delegates();
  }
}
