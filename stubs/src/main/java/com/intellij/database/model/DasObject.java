// Stand-in for the database plug-in: an object of a database model.
package com.intellij.database.model;

import java.util.List;

public interface DasObject {
  ObjectKind getKind();

  String getName();

  DasObject getDasParent();

  List<? extends DasObject> getDasChildren();
}
