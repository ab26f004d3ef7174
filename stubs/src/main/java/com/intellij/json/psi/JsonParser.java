// Stand-in for the JSON plug-in: a recursive-descent JSON parser that builds the syntax tree (objects, properties,
// arrays, string and other literals, punctuation and white space as leaves); what it cannot read ends as one leaf.
package com.intellij.json.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
  public static final IElementType OBJECT = type("OBJECT"), PROPERTY = type("PROPERTY"), ARRAY = type("ARRAY"), STRING = type("STRING_LITERAL"),
    LITERAL = type("LITERAL"), PUNCTUATION = type("PUNCTUATION"), TEXT = type("TEXT"), STRING_TOKEN = type("DOUBLE_QUOTED_STRING");

  private static IElementType type(String name) { return new IElementType(name, JsonLanguage.INSTANCE); }

  private final String myText;
  private int myPos;

  private JsonParser(String text) { myText = text; }

  public static List<PsiElement> parse(String text) {
    JsonParser parser = new JsonParser(text);
    List<PsiElement> result = new ArrayList<>();
    parser.space(result);
    if (parser.myPos < text.length()) {
      try {
        result.add(parser.value());
      }
      catch (IllegalStateException e) {
        // the rest stays text
      }
      parser.space(result);
    }
    // From the first spot it cannot read, the rest of the file stays one TEXT leaf with no error
    // element, while the JSON plug-in's parser marks errors with error elements and goes on.
    if (parser.myPos < text.length()) result.add(new LeafElement(TEXT, text.substring(parser.myPos)));
    return result;
  }

  private void space(List<PsiElement> to) {
    int start = myPos;
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
    if (myPos > start) to.add(new PsiWhiteSpaceImpl(myText.substring(start, myPos)));
  }

  private void space(PsiElementBase to) {
    List<PsiElement> spaces = new ArrayList<>();
    space(spaces);
    spaces.forEach(to::addChild);
  }

  private void punctuation(PsiElementBase to, char c) {
    if (myPos >= myText.length() || myText.charAt(myPos) != c) throw new IllegalStateException("'" + c + "' expected at " + myPos);
    to.addChild(new LeafElement(PUNCTUATION, String.valueOf(c)));
    myPos++;
  }

  private JsonValue value() {
    char c = myText.charAt(myPos);
    if (c == '{') return object();
    if (c == '[') return array();
    if (c == '"') return string();
    // Numbers, true, false, null and any other bare word all become one LITERAL value here, while
    // the JSON plug-in gives each kind its own element type.
    int start = myPos;
    while (myPos < myText.length() && "{}[],:\"".indexOf(myText.charAt(myPos)) < 0 && !Character.isWhitespace(myText.charAt(myPos))) myPos++;
    if (myPos == start) throw new IllegalStateException("value expected at " + myPos);
    JsonValue literal = new JsonValue(LITERAL);
    literal.addChild(new LeafElement(TEXT, myText.substring(start, myPos)));
    return literal;
  }

  private JsonStringLiteral string() {
    int start = myPos++;
    while (myPos < myText.length() && myText.charAt(myPos) != '"') myPos += myText.charAt(myPos) == '\\' ? 2 : 1;
    if (myPos >= myText.length()) throw new IllegalStateException("unterminated string at " + start);
    myPos++;
    JsonStringLiteral literal = new JsonStringLiteral();
    literal.addChild(new LeafElement(STRING_TOKEN, myText.substring(start, myPos)));
    return literal;
  }

  private JsonObject object() {
    JsonObject object = new JsonObject();
    punctuation(object, '{');
    space(object);
    while (myPos < myText.length() && myText.charAt(myPos) != '}') {
      JsonProperty property = new JsonProperty();
      property.addChild(string());
      space(property);
      punctuation(property, ':');
      space(property);
      property.addChild(value());
      object.addChild(property);
      space(object);
      if (myPos < myText.length() && myText.charAt(myPos) == ',') {
        punctuation(object, ',');
        space(object);
      }
    }
    punctuation(object, '}');
    return object;
  }

  private JsonValue array() {
    JsonValue array = new JsonValue(ARRAY);
    punctuation(array, '[');
    space(array);
    while (myPos < myText.length() && myText.charAt(myPos) != ']') {
      array.addChild(value());
      space(array);
      if (myPos < myText.length() && myText.charAt(myPos) == ',') {
        punctuation(array, ',');
        space(array);
      }
    }
    punctuation(array, ']');
    return array;
  }
}
