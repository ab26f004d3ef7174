// Stand-in for the database plug-in: a data source the user set up: its id, name, database kind, model and the
// schemas it introspects.
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.ObjectKind;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class LocalDataSource {
  private final String myUniqueId = UUID.randomUUID().toString();
  private final String myName;
  private final Dbms myDbms;
  private final Set<String> myIntrospectionScope;
  private final DasModel myModel = new DasModel();

  /** A data source whose model holds the schemas given; those in introspected are introspected. */
  public LocalDataSource(String name, Dbms dbms, List<String> schemas, Set<String> introspected) {
    myName = name;
    myDbms = dbms;
    myIntrospectionScope = introspected;
    DasModel.Node root = new DasModel.Node(ObjectKind.ROOT, name, null);
    myModel.getModelRoots().add(root);
    for (String schema : schemas) new DasModel.Node(ObjectKind.SCHEMA, schema, root);
  }

  public String getUniqueId() { return myUniqueId; }

  public String getName() { return myName; }

  public Dbms getDbms() { return myDbms; }

  public Set<String> getIntrospectionScope() { return myIntrospectionScope; }

  public DasModel getModel() { return myModel; }
}
