// Stand-in for the host platform: makes and parses URLs.
package com.intellij.util;

import java.util.Objects;

public final class Urls {
  public static Url newLocalFileUrl(String path) { return new UrlImpl("file", "", path.replace('\\', '/'), null); }

  /** A URL kept as the text it was given (no scheme, the text as its path). */
  public static Url newUnparsable(String url) { return new UrlImpl(null, null, url, null); }

  public static Url parseFromIdea(String url) { return parseEncoded(url); }

  public static Url newFromIdea(String ideaUrl) { return parseEncoded(ideaUrl); }

  public static Url newFromIdea(CharSequence ideaUrl) { return newFromIdea(ideaUrl.toString()); }

  /** A URL of the scheme with the path (no authority). */
  public static Url newUri(String scheme, String path) { return new UrlImpl(scheme, null, path, null); }

  public static Url newUrl(String scheme, String authority, String path) { return new UrlImpl(scheme, authority, path, null); }

  public static Url newLocalFileUrl(com.intellij.openapi.vfs.VirtualFile file) { return newLocalFileUrl(file.getPath()); }

  public static Url newFromVirtualFile(com.intellij.openapi.vfs.VirtualFile file) { return newLocalFileUrl(file.getPath()); }

  /** "scheme://authority/path?query", a bare path (no scheme) or "scheme:path" such as node:fs. */
  public static Url parseEncoded(String url) {
    // Any text, the empty string included, gives a URL here; the host's parseEncoded gives null
    // for empty text.
    int schemeEnd = url.indexOf("://");
    if (schemeEnd < 0) {
      int colon = url.indexOf(':');
      if (colon > 1) return new UrlImpl(url.substring(0, colon), null, url.substring(colon + 1), null);
      return new UrlImpl(null, null, url, null);
    }
    String scheme = url.substring(0, schemeEnd);
    String rest = url.substring(schemeEnd + 3);
    String parameters = null;
    int query = rest.indexOf('?');
    if (query >= 0) {
      parameters = rest.substring(query);
      rest = rest.substring(0, query);
    }
    int slash = rest.indexOf('/');
    String authority = slash < 0 ? rest : rest.substring(0, slash);
    String path = slash < 0 ? "" : rest.substring(slash);
    return new UrlImpl(scheme, authority, java.net.URLDecoder.decode(path.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8), parameters);
  }

  private record UrlImpl(String scheme, String authority, String path, String parameters) implements Url {
    @Override public String getScheme() { return scheme; }
    @Override public String getAuthority() { return authority; }
    @Override public String getPath() { return path; }
    @Override public String getParameters() { return parameters; }
    @Override public boolean isInLocalFileSystem() { return "file".equals(scheme); }
    @Override public Url trimParameters() { return parameters == null ? this : new UrlImpl(scheme, authority, path, null); }

    @Override
    public Url removeParameter(String name) {
      if (parameters == null) return this;
      String rest = java.util.Arrays.stream(parameters.substring(1).split("&")).filter(p -> !p.equals(name) && !p.startsWith(name + "="))
        .collect(java.util.stream.Collectors.joining("&"));
      return new UrlImpl(scheme, authority, path, rest.isEmpty() ? null : "?" + rest);
    }

    @Override
    public String toDecodedForm() {
      if (scheme == null) return path;
      if (authority == null) return scheme + ":" + path;
      return scheme + "://" + authority + path + Objects.toString(parameters, "");
    }

    @Override public String toExternalForm() { return toDecodedForm().replace(" ", "%20"); }
    @Override public String toString() { return toExternalForm(); }
  }
}
