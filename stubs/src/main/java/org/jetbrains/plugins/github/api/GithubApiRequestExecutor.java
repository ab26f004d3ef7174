// Stand-in for the GitHub plug-in: runs GitHub API requests over HTTP (the JDK's client), with the account's token
// when there is one. A status other than 2xx is a GithubStatusCodeException.
package org.jetbrains.plugins.github.api;

import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public class GithubApiRequestExecutor {
  private static final HttpClient ourClient = HttpClient.newHttpClient();
  private final String myToken;

  private GithubApiRequestExecutor(String token) { myToken = token; }

  public <T> T execute(GithubApiRequest<T> request) throws IOException {
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl())).header("Accept", request.getAcceptMimeType());
    if (myToken != null) builder.header("Authorization", "Bearer " + myToken);
    HttpResponse<byte[]> response;
    try {
      response = ourClient.send(builder.GET().build(), HttpResponse.BodyHandlers.ofByteArray());
    }
    catch (InterruptedException e) {
      throw new InterruptedIOException(e.getMessage());
    }
    if (response.statusCode() / 100 != 2) {
      throw new GithubStatusCodeException(response.statusCode() + " " + new String(response.body(), StandardCharsets.UTF_8).trim() +
                                          " (" + request.getUrl() + ")", response.statusCode());
    }
    return request.extractResult(response.body());
  }

  public static final class Factory {
    private static final Factory ourInstance = new Factory();

    public static Factory getInstance() { return ourInstance; }

    public GithubApiRequestExecutor create() { return new GithubApiRequestExecutor(null); }

    public GithubApiRequestExecutor create(GithubServerPath server, String token) { return new GithubApiRequestExecutor(token); }
  }
}
