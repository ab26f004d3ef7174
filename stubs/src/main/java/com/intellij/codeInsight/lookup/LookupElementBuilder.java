// Stand-in for the host platform: a completion variant made from its lookup string.
package com.intellij.codeInsight.lookup;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;

  private LookupElementBuilder(String lookupString) { myLookupString = lookupString; }

  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString); }

  private javax.swing.Icon myIcon;

  /**
   * The icon is never read here; the platform shows it in the lookup.
   */
  public LookupElementBuilder withIcon(javax.swing.Icon icon) { LookupElementBuilder result = new LookupElementBuilder(myLookupString); result.myIcon = icon; return result; }

  @Override
  public String getLookupString() { return myLookupString; }
}
