// Stand-in for the host platform: shared empty arrays.
package com.intellij.util;

public final class ArrayUtil {
  public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class[0];
}
