// Stand-in for the host platform: a URL (scheme, authority, path, parameters), read both as getX() and as x.
package com.intellij.util;

public interface Url {
  String getScheme();

  String getAuthority();

  String getPath();

  String getParameters();

  boolean isInLocalFileSystem();

  String toDecodedForm();

  String toExternalForm();

  Url trimParameters();

  /** The URL without the named query parameter. */
  Url removeParameter(String name);

  /** The URL of the path under this one (without parameters). */
  default Url resolve(String subPath) {
    String path = getPath().endsWith("/") || getPath().isEmpty() && subPath.startsWith("/") ? getPath() : getPath() + "/";
    return Urls.newUrl(getScheme(), getAuthority(), path + subPath);
  }
}
