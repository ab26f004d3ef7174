// Stand-in for the host platform: makes diff contents.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.project.Project;

public final class DiffContentFactory {
  private static final DiffContentFactory ourInstance = new DiffContentFactory();

  public static DiffContentFactory getInstance() { return ourInstance; }

  /**
   * Holds plain text only, unlike the platform's document content.
   */
  public DiffContent create(Project project, String text) { return new DiffContent(text); }
}
