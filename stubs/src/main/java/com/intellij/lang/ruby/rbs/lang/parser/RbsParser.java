// Stand-in for the RBS plug-in: a small recursive-descent parser for RBS declarations (classes, modules, interfaces, type
// aliases, constants, methods with overloads, attributes, mixins and types). What it cannot parse goes into error elements.
package com.intellij.lang.ruby.rbs.lang.parser;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.ruby.rbs.common.RbsLanguage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

public final class RbsParser {
  public static final IElementType KEYWORD = type("KEYWORD"), CONSTANT = type("CONSTANT"), INTERFACE_NAME = type("INTERFACE_NAME"),
    IDENTIFIER = type("IDENTIFIER"), IVAR = type("IVAR"), LITERAL = type("LITERAL"), PUNCTUATION = type("PUNCTUATION"),
    BAD_CHARACTER = type("BAD_CHARACTER"), COMMENT = type("COMMENT"), WHITE_SPACE = type("WHITE_SPACE");
  public static final IElementType CLASS = type("CLASS"), MODULE = type("MODULE"), INTERFACE = type("INTERFACE"),
    TYPE_ALIAS = type("TYPE_ALIAS"), CONSTANT_DECLARATION = type("CONSTANT_DECLARATION"), METHOD = type("METHOD"),
    ATTRIBUTE = type("ATTRIBUTE"), MIXIN = type("MIXIN"), PARAMETERS = type("PARAMETERS"), PARAMETER = type("PARAMETER");

  private static final Set<String> KEYWORDS = Set.of("class", "module", "interface", "end", "def", "self", "type", "include", "extend",
    "prepend", "attr_reader", "attr_writer", "attr_accessor", "public", "private", "alias", "void", "untyped", "nil", "bool", "top",
    "bot", "instance", "boolish", "in", "out", "unchecked", "true", "false");
  private static final Set<String> TYPE_KEYWORDS = Set.of("void", "untyped", "nil", "bool", "top", "bot", "self", "instance", "class",
    "boolish", "true", "false");
  private static final Set<String> DECLARATION_START = Set.of("class", "module", "interface", "type");
  private static final Set<String> MEMBER_START = Set.of("def", "attr_reader", "attr_writer", "attr_accessor", "include", "extend",
    "prepend", "public", "private", "class", "module", "interface", "type", "end");
  private static final List<String> PUNCTUATIONS = List.of("...", "->", "::", "**", "==", "!=", "<=", ">=", "<<", "[", "]", "(", ")",
    "{", "}", "<", ">", ":", ",", "|", "&", "?", "*", ".", "=", "^", "!", "-", "+", "/", "%", "~");

  private record Token(IElementType type, String text) {}

  private final List<Token> tokens = new ArrayList<>();
  private final Deque<PsiElementBase> stack = new ArrayDeque<>();
  private int pos;

  public RbsParser(CharSequence text) { lex(text.toString()); }

  private static IElementType type(String name) { return new IElementType(name, RbsLanguage.getInstance()); }

  /** The method's name, the attribute's or the declaration's: its first leaf that is not a keyword, '.' or white space. */
  public static PsiElement nameOf(RbsElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof LeafElement leaf && !(leaf instanceof PsiWhiteSpace) && !(leaf instanceof PsiComment) &&
          !Set.of("def", "self", ".", "?", "class", "module", "interface", "type").contains(leaf.getText())) {
        return leaf;
      }
    }
    return null;
  }

  private void lex(String s) {
    int n = s.length();
    for (int i = 0, j; i < n; i = j) {
      char c = s.charAt(i);
      j = i + 1;
      IElementType type;
      if (Character.isWhitespace(c)) {
        while (j < n && Character.isWhitespace(s.charAt(j))) j++;
        type = WHITE_SPACE;
      }
      else if (c == '#') {
        while (j < n && s.charAt(j) != '\n') j++;
        type = COMMENT;
      }
      else if (Character.isLetter(c) || c == '_' || c == '@') {
        while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) j++;
        // A method name may end in ?, ! or = where a ':' follows.
        if (c != '@' && j + 1 < n && "?!=".indexOf(s.charAt(j)) >= 0 && s.charAt(j + 1) == ':' && (j + 2 >= n || s.charAt(j + 2) != ':')) j++;
        // A second '@' ends the word, so a class variable such as @@count lexes as '@' and
        // '@count', though RBS declares class variables with @@.
        String word = s.substring(i, j);
        type = c == '@' ? IVAR : KEYWORDS.contains(word) ? KEYWORD : Character.isUpperCase(c) ? CONSTANT
          : c == '_' && word.length() > 1 && Character.isUpperCase(word.charAt(1)) ? INTERFACE_NAME : IDENTIFIER;
      }
      else if (Character.isDigit(c)) {
        while (j < n && Character.isDigit(s.charAt(j))) j++;
        type = LITERAL;
      }
      else if (c == '"' || c == '\'') {
        while (j < n && s.charAt(j) != c && s.charAt(j) != '\n') j++;
        // The string ends at the first matching quote even after a backslash, so a
        // backslash-escaped quote cuts it short, while RBS strings allow such escapes.
        if (j < n && s.charAt(j) == c) j++;
        type = LITERAL;
      }
      else if (c == ':' && j < n && Character.isLetter(s.charAt(j)) && (i == 0 || "([,| ".indexOf(s.charAt(i - 1)) >= 0)) {
        while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) j++;
        type = LITERAL;
      }
      else {
        int at = i;
        String punctuation = PUNCTUATIONS.stream().filter(p -> s.startsWith(p, at)).findFirst().orElse(null);
        if (punctuation != null) j = i + punctuation.length();
        // '$' is no punctuation here, so an RBS global declaration such as $stdout: IO starts with
        // a bad character and ends in a 'Declaration expected' error element.
        type = punctuation != null ? PUNCTUATION : BAD_CHARACTER;
      }
      tokens.add(new Token(type, s.substring(i, j)));
    }
  }

  public List<PsiElement> parseFile() {
    RbsElement root = new RbsElement(type("ROOT"));
    stack.push(root);
    while (current() != null) {
      if (!declaration()) errorSkipping("Declaration expected", DECLARATION_START);
    }
    flushTrivia();
    return List.of(root.getChildren());
  }

  // The builder: white space and comments go to the element open when the next token or element is added.

  private boolean trivia(int index) { return tokens.get(index).type == WHITE_SPACE || tokens.get(index).type == COMMENT; }

  private int significant(int ahead) {
    int index = pos;
    for (int k = 0; index < tokens.size(); index++) {
      if (!trivia(index) && k++ == ahead) return index;
    }
    return -1;
  }

  private Token current() { return peek(0); }

  private Token peek(int ahead) {
    int index = significant(ahead);
    return index < 0 ? null : tokens.get(index);
  }

  private boolean at(String text) { return is(current(), text); }

  private static boolean is(Token token, String text) { return token != null && token.type != LITERAL && token.text.equals(text); }

  private boolean at(IElementType type) { return current() != null && current().type == type; }

  private void flushTrivia() {
    for (; pos < tokens.size() && trivia(pos); pos++) {
      Token token = tokens.get(pos);
      stack.peek().addChild(token.type == WHITE_SPACE ? new PsiWhiteSpaceImpl(token.text) : new PsiCommentImpl(COMMENT, token.text));
    }
  }

  private boolean advance() {
    flushTrivia();
    Token token = tokens.get(pos++);
    stack.peek().addChild(new LeafElement(token.type, token.text));
    return true;
  }

  private void mark(IElementType type) {
    flushTrivia();
    stack.push(new RbsElement(type));
  }

  private void done() {
    PsiElementBase element = stack.pop();
    stack.peek().addChild(element);
  }

  /** An empty error element right after the last token, before the white space that follows it. */
  private void error(String message) { stack.peek().addChild(new PsiErrorElementImpl(message)); }

  /** An error element over the tokens up to one that starts what may follow (at least one token). */
  private void errorSkipping(String message, Set<String> stops) {
    flushTrivia();
    stack.push(new PsiErrorElementImpl(message));
    do advance(); while (current() != null && !(current().type == KEYWORD && stops.contains(current().text)));
    done();
  }

  private boolean expect(String text, String message) {
    if (at(text)) return advance();
    error(message);
    return false;
  }

  // The grammar.

  private boolean declaration() {
    if (at("class")) classOrModule(CLASS);
    else if (at("module")) classOrModule(MODULE);
    else if (at("interface")) classOrModule(INTERFACE);
    else if (at("type")) typeAlias();
    else if (at(CONSTANT) && is(peek(1), ":")) {
      mark(CONSTANT_DECLARATION);
      advance();
      advance();
      if (!type(false)) error("Type expected");
      done();
    }
    else return false;
    return true;
  }

  private void classOrModule(IElementType kind) {
    mark(kind);
    advance();
    if (!typeName()) error("Name expected");
    if (at("[")) typeParameters();
    if (kind == CLASS && at("<")) {
      advance();
      if (typeName()) typeArguments();
      else error("Superclass expected");
    }
    if (kind == MODULE && at(":")) {
      advance();
      if (!type(false)) error("Self type expected");
    }
    while (current() != null && !at("end")) {
      if (!member()) errorSkipping("Member expected", MEMBER_START);
    }
    expect("end", "'end' expected");
    done();
  }

  /**
   * No branch handles alias or %a{...} annotations, both RBS syntax, so they end in 'Member
   * expected' error elements.
   */
  private boolean member() {
    if (at("def")) method();
    else if (at("attr_reader") || at("attr_writer") || at("attr_accessor")) attribute();
    else if (at("include") || at("extend") || at("prepend")) {
      mark(MIXIN);
      advance();
      if (typeName()) typeArguments();
      else error("Module name expected");
      done();
    }
    else if (at("public") || at("private")) advance();
    else if (at(IVAR)) {
      mark(ATTRIBUTE);
      advance();
      if (expect(":", "':' expected") && !type(false)) error("Type expected");
      done();
    }
    else return declaration();
    return true;
  }

  private void method() {
    mark(METHOD);
    advance();
    if (at("self") && (is(peek(1), ".") || is(peek(1), "?"))) {
      advance();
      if (at("?")) advance();
      advance();
    }
    if (!methodName()) error("Method name expected");
    if (expect(":", "':' expected")) {
      methodType();
      while (at("|")) {
        advance();
        if (at("...")) advance();
        else methodType();
      }
    }
    done();
  }

  private boolean methodName() {
    Token token = current();
    if (token == null || token.type == LITERAL || token.type == BAD_CHARACTER || is(token, ":")) return false;
    if (is(token, "[")) {
      advance();
      expect("]", "']' expected");
      if (at("=")) advance();
      return true;
    }
    return (token.type != PUNCTUATION || Set.of("+", "-", "*", "/", "%", "**", "==", "!=", "<", ">", "<=", ">=", "<<", "!", "~", "^", "&", "|")
      .contains(token.text)) && advance();
  }

  private void methodType() {
    if (at("[")) typeParameters();
    if (at("(")) parameters();
    if (at("{") || at("?") && is(peek(1), "{")) {
      if (at("?")) advance();
      advance();
      if (at("(")) parameters();
      if (expect("->", "'->' expected") && !type(false)) error("Type expected");
      expect("}", "'}' expected");
    }
    if (expect("->", "'->' expected") && !type(true)) error("Type expected");
  }

  private void parameters() {
    mark(PARAMETERS);
    advance();
    if (!at(")")) {
      do parameter(); while (at(",") && advance());
    }
    expect(")", "')' expected");
    done();
  }

  private void parameter() {
    mark(PARAMETER);
    if (at("?") || at("*") || at("**")) advance();
    if ((at(IDENTIFIER) || at(KEYWORD)) && is(peek(1), ":")) {
      advance();
      advance();
    }
    if (!type(false)) error("Type expected");
    else if (at(IDENTIFIER)) advance();
    done();
  }

  private void attribute() {
    mark(ATTRIBUTE);
    advance();
    if (at("self") && is(peek(1), ".")) {
      advance();
      advance();
    }
    if (at(IDENTIFIER) || at(KEYWORD)) advance();
    else error("Attribute name expected");
    if (at("(")) {
      advance();
      if (at(IVAR)) advance();
      expect(")", "')' expected");
    }
    if (expect(":", "':' expected") && !type(false)) error("Type expected");
    done();
  }

  private void typeAlias() {
    mark(TYPE_ALIAS);
    advance();
    if (at("::") || at(IDENTIFIER)) typeName();
    else error("Type alias name expected");
    if (at("[")) typeParameters();
    if (expect("=", "'=' expected") && !type(false)) error("Type expected");
    done();
  }

  private void typeParameters() {
    advance();
    do {
      while (at("unchecked") || at("in") || at("out")) advance();
      if (!at(CONSTANT)) {
        error("Type variable expected");
        break;
      }
      advance();
      if (at("<") && advance() && !type(false)) error("Type expected");
      if (at("=") && advance() && !type(false)) error("Type expected");
    }
    while (at(",") && advance());
    expect("]", "']' expected");
  }

  private void typeArguments() {
    if (!at("[")) return;
    advance();
    types();
    expect("]", "']' expected");
  }

  private void types() {
    do {
      if (!type(false)) {
        error("Type expected");
        break;
      }
    }
    while (at(",") && advance());
  }

  /** A union or intersection; after a method's '->' a '|' that starts another overload ends it. */
  private boolean type(boolean methodReturn) {
    if (!optionalType()) return false;
    while (at("|") || at("&")) {
      Token next = peek(1);
      if (methodReturn && at("|") && (is(next, "(") || is(next, "->") || is(next, "{") || is(next, "[") || is(next, "?") || is(next, "..."))) break;
      advance();
      if (!optionalType()) {
        error("Type expected");
        break;
      }
    }
    return true;
  }

  private boolean optionalType() {
    if (!primaryType()) return false;
    while (at("?")) advance();
    return true;
  }

  private boolean primaryType() {
    Token token = current();
    if (token == null) return false;
    if (at("(")) {
      advance();
      if (!type(false)) error("Type expected");
      expect(")", "')' expected");
    }
    else if (at("[")) {
      advance();
      if (!at("]")) types();
      expect("]", "']' expected");
    }
    else if (at("{")) {
      advance();
      do {
        if ((at(IDENTIFIER) || at(KEYWORD) || at(CONSTANT)) && is(peek(1), ":")) {
          advance();
          advance();
        }
        else error("Field name expected");
        if (!type(false)) error("Type expected");
      }
      while (at(",") && advance());
      expect("}", "'}' expected");
    }
    else if (at("^")) {
      advance();
      if (at("(")) parameters();
      if (expect("->", "'->' expected") && !type(false)) error("Type expected");
    }
    else if (token.type == KEYWORD && TYPE_KEYWORDS.contains(token.text) || token.type == LITERAL) advance();
    else if (at("::") || at(CONSTANT) || at(INTERFACE_NAME) || at(IDENTIFIER)) {
      // An RBS singleton(Foo) type parses here as the plain name singleton with no arguments, and
      // its '(' is left to an enclosing rule, which then reports an error.
      typeName();
      typeArguments();
    }
    else return false;
    return true;
  }

  private boolean typeName() {
    boolean qualified = at("::") && advance();
    if (!(at(CONSTANT) || at(INTERFACE_NAME) || at(IDENTIFIER))) {
      if (qualified) error("Name expected");
      return qualified;
    }
    advance();
    while (at("::")) {
      advance();
      if (!(at(CONSTANT) || at(INTERFACE_NAME) || at(IDENTIFIER))) {
        error("Name expected");
        break;
      }
      advance();
    }
    return true;
  }
}
