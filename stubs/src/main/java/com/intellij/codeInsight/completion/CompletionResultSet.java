// Stand-in for the host platform: collects the lookup strings that match the prefix typed before the caret.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.List;

public final class CompletionResultSet {
  private final String myPrefix;
  private final List<String> myLookupStrings;

  public CompletionResultSet(String prefix, List<String> lookupStrings) {
    myPrefix = prefix;
    myLookupStrings = lookupStrings;
  }

  public void addElement(LookupElement element) {
    String lookup = element.getLookupString();
    // Only a case-insensitive prefix match here, not the platform's camel-hump matcher.
    if (lookup.regionMatches(true, 0, myPrefix, 0, myPrefix.length()) && !myLookupStrings.contains(lookup)) myLookupStrings.add(lookup);
  }
}
