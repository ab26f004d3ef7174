// Stand-in for the database plug-in: what a connection is opened for.
package com.intellij.database.dataSource.connection;

public enum DGDepartment { TEST_RUNNER }
