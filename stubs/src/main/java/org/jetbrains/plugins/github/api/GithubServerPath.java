// Stand-in for the GitHub plug-in: the address of a GitHub server. The default server's address is the setting
// github.default.server.url (a system property), so that runs point it at a server on this machine; unset, it has none.
package org.jetbrains.plugins.github.api;

import java.io.IOException;
import java.util.Objects;

public final class GithubServerPath {
  public static final String DEFAULT_SERVER_URL_PROPERTY = "github.default.server.url";
  public static final GithubServerPath DEFAULT_SERVER = new GithubServerPath(null);

  private final String myUrl;

  public GithubServerPath(String url) { myUrl = url; }

  public String toUrl() {
    return myUrl != null ? myUrl : System.getProperty(DEFAULT_SERVER_URL_PROPERTY, "(default server: github.default.server.url not set)");
  }

  /** The root of the server's REST API. */
  public String toApiUrl() throws IOException {
    String url = myUrl != null ? myUrl : System.getProperty(DEFAULT_SERVER_URL_PROPERTY);
    if (url == null) throw new IOException("No address for the default GitHub server: set " + DEFAULT_SERVER_URL_PROPERTY);
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  @Override
  public boolean equals(Object o) { return o instanceof GithubServerPath && Objects.equals(myUrl, ((GithubServerPath)o).myUrl); }

  @Override
  public int hashCode() { return Objects.hashCode(myUrl); }

  @Override
  public String toString() { return toUrl(); }
}
