// Stand-in for the GitHub plug-in: a repository tag as the GitHub API lists it.
package org.jetbrains.plugins.github.api.data;

public final class GithubTag {
  private String name;

  public String getName() { return name; }
}
