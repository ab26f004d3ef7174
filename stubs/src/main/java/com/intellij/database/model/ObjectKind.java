// Stand-in for the database plug-in: the kinds of database objects.
package com.intellij.database.model;

public final class ObjectKind {
  public static final ObjectKind ROOT = new ObjectKind("root");
  public static final ObjectKind SCHEMA = new ObjectKind("schema");
  public static final ObjectKind PACKAGE = new ObjectKind("package");
  public static final ObjectKind BODY = new ObjectKind("body");
  public static final ObjectKind ROUTINE = new ObjectKind("routine");

  private final String myName;

  private ObjectKind(String name) { myName = name; }

  @Override
  public String toString() { return myName; }
}
