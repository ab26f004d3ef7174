// Stand-in for the GitHub plug-in: a repository as the GitHub API lists it.
package org.jetbrains.plugins.github.api.data;

public final class GithubRepo {
  private String name;

  public String getName() { return name; }
}
