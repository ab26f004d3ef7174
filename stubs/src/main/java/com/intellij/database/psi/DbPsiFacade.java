// Stand-in for the database plug-in: the database objects of a project; a dependency of cached values.
package com.intellij.database.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class DbPsiFacade {
  public static DbPsiFacade getInstance(Project project) { return project.getService(DbPsiFacade.class); }
}
