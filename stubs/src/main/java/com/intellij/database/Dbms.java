// Stand-in for the database plug-in: the database kinds.
package com.intellij.database;

public enum Dbms { ORACLE }
