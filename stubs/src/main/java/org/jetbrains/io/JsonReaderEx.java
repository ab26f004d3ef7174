// Stand-in for the host platform: a JSON reader over characters (gson's reader).
package org.jetbrains.io;

public final class JsonReaderEx extends com.google.gson.stream.JsonReader {
  public JsonReaderEx(CharSequence text) { super(new java.io.StringReader(text.toString())); }
}
