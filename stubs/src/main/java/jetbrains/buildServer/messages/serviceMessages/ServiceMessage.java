// Stand-in for the TeamCity service-messages library: one ##teamcity[...] message, parsed from and written to its text form.
package jetbrains.buildServer.messages.serviceMessages;

import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceMessage {
  public static final String PREFIX = "##teamcity[";

  private final String myName;
  private final String myArgument;
  private final Map<String, String> myAttributes;

  public ServiceMessage(String name, String argument, Map<String, String> attributes) {
    myName = name;
    myArgument = argument;
    myAttributes = new LinkedHashMap<>(attributes);
  }

  public String getMessageName() { return myName; }

  public Map<String, String> getAttributes() { return Collections.unmodifiableMap(myAttributes); }

  /** Parses a line of the form ##teamcity[name attr='value' ...] (leading white space allowed); null when the line is no message. */
  public static ServiceMessage parse(String text) throws ParseException {
    String line = text.strip();
    if (!line.startsWith(PREFIX)) return null;
    if (!line.endsWith("]")) throw new ParseException("no closing ] in " + line, line.length());
    int pos = PREFIX.length();
    int end = line.length() - 1;
    int nameEnd = pos;
    while (nameEnd < end && !Character.isWhitespace(line.charAt(nameEnd))) nameEnd++;
    String name = line.substring(pos, nameEnd);
    if (name.isEmpty()) throw new ParseException("no message name in " + line, pos);
    pos = skipSpaces(line, nameEnd, end);
    if (pos < end && line.charAt(pos) == '\'') {
      int close = closingQuote(line, pos + 1, end);
      if (skipSpaces(line, close + 1, end) != end) throw new ParseException("text after the argument in " + line, close + 1);
      return new ServiceMessage(name, unescape(line.substring(pos + 1, close)), Map.of());
    }
    Map<String, String> attributes = new LinkedHashMap<>();
    while (pos < end) {
      int eq = line.indexOf('=', pos);
      if (eq < 0 || eq + 1 >= end || line.charAt(eq + 1) != '\'') throw new ParseException("attribute without a quoted value in " + line, pos);
      int close = closingQuote(line, eq + 2, end);
      attributes.put(line.substring(pos, eq).strip(), unescape(line.substring(eq + 2, close)));
      pos = skipSpaces(line, close + 1, end);
    }
    return new ServiceMessage(name, null, attributes);
  }

  private static int skipSpaces(String line, int pos, int end) {
    while (pos < end && Character.isWhitespace(line.charAt(pos))) pos++;
    return pos;
  }

  private static int closingQuote(String line, int from, int end) throws ParseException {
    for (int i = from; i < end; i++) {
      char c = line.charAt(i);
      if (c == '|') i++;
      else if (c == '\'') return i;
    }
    throw new ParseException("unclosed value in " + line, from);
  }

  /**
   * The TeamCity format also escapes the next-line, line-separator and paragraph-separator
   * characters (as |x, |l and |p), but this stub writes them unchanged.
   */
  public static String escape(String value) {
    StringBuilder out = new StringBuilder();
    for (char c : value.toCharArray()) {
      switch (c) {
        case '|' -> out.append("||");
        case '\'' -> out.append("|'");
        case '\n' -> out.append("|n");
        case '\r' -> out.append("|r");
        case '[' -> out.append("|[");
        case ']' -> out.append("|]");
        default -> out.append(c);
      }
    }
    return out.toString();
  }

  public static String unescape(String value) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '|' || i + 1 == value.length()) {
        out.append(c);
        continue;
      }
      char next = value.charAt(++i);
      // In this stub |x, |l and |p come out as those plain letters rather than the three separator
      // characters, and any other escaped character comes out as itself.
      switch (next) {
        case 'n' -> out.append('\n');
        case 'r' -> out.append('\r');
        case '0' -> {
          if (i + 6 <= value.length() && value.charAt(i + 1) == 'x') {
            out.append((char)Integer.parseInt(value.substring(i + 2, i + 6), 16));
            i += 5;
          }
          else out.append(next);
        }
        default -> out.append(next);
      }
    }
    return out.toString();
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder(PREFIX).append(myName);
    if (myArgument != null) out.append(" '").append(escape(myArgument)).append('\'');
    myAttributes.forEach((key, value) -> out.append(' ').append(key).append("='").append(escape(value)).append('\''));
    return out.append(']').toString();
  }
}
