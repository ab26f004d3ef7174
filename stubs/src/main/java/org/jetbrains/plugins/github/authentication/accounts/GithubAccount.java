// Stand-in for the GitHub plug-in: a signed-in GitHub account on a server.
package org.jetbrains.plugins.github.authentication.accounts;

import org.jetbrains.plugins.github.api.GithubServerPath;

public final class GithubAccount {
  private final String myName;
  private final GithubServerPath myServer;

  public GithubAccount(String name, GithubServerPath server) {
    myName = name;
    myServer = server;
  }

  public String getName() { return myName; }

  public GithubServerPath getServer() { return myServer; }
}
