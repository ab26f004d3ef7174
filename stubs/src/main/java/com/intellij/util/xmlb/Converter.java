// Stand-in for the host platform: turns a stored value to and from the text the state file keeps.
package com.intellij.util.xmlb;

public abstract class Converter<T> {
  public abstract T fromString(String value);

  public abstract String toString(T value);
}
