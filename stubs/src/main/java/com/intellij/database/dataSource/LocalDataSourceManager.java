// Stand-in for the database plug-in: the data sources of a project.
package com.intellij.database.dataSource;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class LocalDataSourceManager {
  private final List<LocalDataSource> myDataSources = new CopyOnWriteArrayList<>();

  public static LocalDataSourceManager getInstance(Project project) { return project.getService(LocalDataSourceManager.class); }

  public List<LocalDataSource> getDataSources() { return myDataSources; }

  public void addDataSource(LocalDataSource dataSource) { myDataSources.add(dataSource); }

  public LocalDataSource getDataSourceByID(String id) {
    return myDataSources.stream().filter(ds -> ds.getUniqueId().equals(id)).findFirst().orElse(null);
  }
}
