// Stand-in for the host platform: a language, known by its id.
package com.intellij.lang;

public class Language {
  private final String myId;

  protected Language(String id) { myId = id; }

  public String getID() { return myId; }

  @Override
  public String toString() { return "Language: " + myId; }
}
