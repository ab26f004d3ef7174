// Stand-in for the GitHub plug-in: an answer of a GitHub server with an error status.
package org.jetbrains.plugins.github.exceptions;

import java.io.IOException;

public class GithubStatusCodeException extends IOException {
  private final int myStatusCode;

  /**
   * The error is dropped here, unlike the plug-in, which keeps it.
   */
  public GithubStatusCodeException(String message, Object error, int statusCode) {
    super(message);
    myStatusCode = statusCode;
  }

  public GithubStatusCodeException(String message, int statusCode) { this(message, null, statusCode); }

  public int getStatusCode() { return myStatusCode; }
}
