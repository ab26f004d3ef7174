// Stand-in for the host platform: the names of the project's storage files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  /** The project's cache file, kept under the system folder rather than in the project. */
  public static final String CACHE_FILE = "$CACHE_FILE$";
}
