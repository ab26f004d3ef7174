// Stand-in for the GitHub plug-in: one GET request of the GitHub REST API and how its answer is read.
package org.jetbrains.plugins.github.api;

import java.io.IOException;
import java.util.function.Function;

public class GithubApiRequest<T> {
  private final GithubServerPath myServer;
  private final String myPath;
  private final String myAccept;
  private final Function<byte[], T> myReader;

  public GithubApiRequest(GithubServerPath server, String path, String accept, Function<byte[], T> reader) {
    myServer = server;
    myPath = path;
    myAccept = accept;
    myReader = reader;
  }

  public String getUrl() throws IOException { return myServer.toApiUrl() + myPath; }

  public String getAcceptMimeType() { return myAccept; }

  public T extractResult(byte[] body) { return myReader.apply(body); }
}
