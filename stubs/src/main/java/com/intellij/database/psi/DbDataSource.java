// Stand-in for the database plug-in: a data source as the syntax tree sees it.
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface DbDataSource {
  Dbms getDbms();

  Project getProject();

  NameIndex getNameIndex();

  interface NameIndex {
    Collection<? extends DasObject> getObjectsByNameInsensitive(String name);
  }
}
