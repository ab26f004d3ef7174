// Stand-in for the host platform: one completion variant.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public abstract String getLookupString();
}
