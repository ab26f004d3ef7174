// Stand-in for the shell plug-in: shell code injected into a host element, as words, $, ${, } and white space leaves.
package com.intellij.sh.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.sh.ShLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the host's text into a flat list of comment, white-space and word leaves with one regular
 * expression, unlike the shell plug-in, which builds a full syntax tree.
 */
public final class ShFile extends PsiFileBase {
  private static final IElementType WORD = new IElementType("WORD", ShLanguage.INSTANCE);
  private static final IElementType COMMENT = new IElementType("COMMENT", ShLanguage.INSTANCE);
  private static final Pattern TOKEN = Pattern.compile("(?<comment>(?<![^\\n])[ \\t]*#[^\\n]*)|(?<ws>(?:[ \\t]|\\\\\\n)+|\\n)|\\$\\{|[\\w-]+|.");
  private final PsiLanguageInjectionHost myHost;

  public ShFile(PsiLanguageInjectionHost host) {
    super(new FileViewProvider(host.getProject(), host.getText()), ShLanguage.INSTANCE);
    myHost = host;
  }

  public PsiLanguageInjectionHost getInjectionHost() { return myHost; }

  @Override
  protected List<? extends PsiElement> parse(CharSequence text) {
    List<PsiElement> leaves = new ArrayList<>();
    Matcher matcher = TOKEN.matcher(text);
    while (matcher.find()) {
      leaves.add(matcher.group("ws") != null ? new PsiWhiteSpaceImpl(matcher.group())
                 : matcher.group("comment") != null ? new PsiCommentImpl(COMMENT, matcher.group())
                 : new LeafElement(WORD, matcher.group()));
    }
    return leaves;
  }
}
