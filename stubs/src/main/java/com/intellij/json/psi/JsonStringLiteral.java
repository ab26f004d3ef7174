// Stand-in for the JSON plug-in: a string literal; its value is the text without quotes, escapes decoded.
package com.intellij.json.psi;

public final class JsonStringLiteral extends JsonValue {
  public JsonStringLiteral() { super(JsonParser.STRING); }

  public String getValue() {
    String text = getText();
    return new com.google.gson.Gson().fromJson(text, String.class);
  }
}
