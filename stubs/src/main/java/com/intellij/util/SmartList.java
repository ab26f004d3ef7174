// Stand-in for the host platform: a list that is small when it holds one element (a plain list here).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {}

  public SmartList(E element) { add(element); }
}
