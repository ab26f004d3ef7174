// Stand-in for the YAML plug-in: a line-based parser for block YAML (documents, mappings, sequences, scalars, comments).
// Flow collections and block scalars are kept as scalar text; a line that is neither an entry nor a value is an error element.
package org.jetbrains.yaml.parser;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.ArrayList;
import java.util.List;

public final class YAMLParser {
  public static final IElementType DOCUMENT = type("DOCUMENT"), MAPPING = type("MAPPING"), SEQUENCE = type("SEQUENCE"),
    SEQUENCE_ITEM = type("SEQUENCE_ITEM"), SCALAR = type("SCALAR"), KEY_VALUE = type("KEY_VALUE");
  public static final IElementType KEY = type("KEY"), COLON = type("COLON"), DASH = type("DASH"), TEXT = type("TEXT"),
    DOCUMENT_MARKER = type("DOCUMENT_MARKER"), COMMENT = type("COMMENT");

  private static IElementType type(String name) { return new IElementType(name, YAMLLanguage.INSTANCE); }

  /** A line: its indentation (none for the rest of a '- ' line), the column its text starts at, the text and the line break. */
  private record Line(String lead, int column, String body, String eol) {
    boolean blank() { return body.isEmpty() || body.startsWith("#"); }
  }

  public static List<PsiElement> parse(String text) {
    List<PsiElement> documents = new ArrayList<>();
    List<Line> lines = new ArrayList<>();
    for (int start = 0; start < text.length(); ) {
      int end = text.indexOf('\n', start);
      end = end < 0 ? text.length() : end + 1;
      String line = text.substring(start, end);
      // A tab counts toward the indentation here, one column each, while YAML allows only spaces
      // to indent.
      String lead = line.substring(0, line.length() - line.replaceFirst("^[ \t]+", "").length());
      String body = line.stripTrailing().length() > lead.length() ? line.stripTrailing().substring(lead.length()) : "";
      // Only a '---' line at column 0 starts a new document here; a '...' line, which ends a
      // document in YAML, is read as a scalar or flagged as an error line.
      if (lead.isEmpty() && (body.equals("---") || body.startsWith("--- "))) {
        if (!lines.isEmpty() || !documents.isEmpty()) documents.add(document(lines));
        lines = new ArrayList<>();
      }
      lines.add(new Line(lead, lead.length(), body, line.substring(lead.length() + body.length())));
      start = end;
    }
    if (!lines.isEmpty() || documents.isEmpty()) documents.add(document(lines));
    return documents;
  }

  private static YAMLDocument document(List<Line> lines) {
    YAMLDocument document = new YAMLDocument();
    if (!lines.isEmpty() && lines.get(0).lead.isEmpty() && lines.get(0).body.startsWith("---")) {
      Line marker = lines.remove(0);
      document.addChild(new LeafElement(DOCUMENT_MARKER, "---"));
      rest(document, marker.body.substring(3), marker.eol);
    }
    block(document, lines);
    return document;
  }

  /** The blank lines before the first entry go to the parent, the entries and the rest to one node. */
  private static void block(PsiElementBase parent, List<Line> lines) {
    int first = 0;
    while (first < lines.size() && lines.get(first).blank()) blank(parent, lines.get(first++));
    if (first == lines.size()) return;
    Line line = lines.get(first);
    List<Line> rest = lines.subList(first, lines.size());
    if (item(line.body)) parent.addChild(sequence(rest, line.column));
    else if (keyEnd(line.body) >= 0) parent.addChild(mapping(rest, line.column));
    else parent.addChild(scalar(rest));
  }

  private static YAMLMapping mapping(List<Line> lines, int column) {
    YAMLMapping mapping = new YAMLMapping();
    for (int i = 0; i < lines.size(); ) {
      Line line = lines.get(i);
      int colon = keyEnd(line.body);
      if (line.blank()) blank(mapping, lines.get(i++));
      else if (line.column != column || colon < 0) wrong(mapping, lines.get(i++), "Key expected");
      else {
        whiteSpace(mapping, line.lead);
        YAMLKeyValue keyValue = new YAMLKeyValue();
        mapping.addChild(keyValue);
        keyValue.addChild(new LeafElement(KEY, line.body.substring(0, colon)));
        keyValue.addChild(new LeafElement(COLON, ":"));
        String value = line.body.substring(colon + 1);
        int end = nestedEnd(lines, i + 1, column, true);
        boolean nested = lines.subList(i + 1, end).stream().anyMatch(l -> !l.blank());
        if (!value.isBlank() && !value.strip().startsWith("#")) {
          // A '#' after white space ends the value here even inside quotes, so "a #b" is cut to "a
          // and the rest becomes a comment, while in YAML a '#' within a quoted scalar is part of
          // its text.
          String text = value.strip().split("\\s+#", 2)[0];
          whiteSpace(keyValue, value.substring(0, value.indexOf(text)));
          YAMLScalar scalar = new YAMLScalar();
          keyValue.addChild(scalar);
          scalar.addChild(new LeafElement(TEXT, text));
          boolean blockScalar = text.startsWith("|") || text.startsWith(">");
          rest(blockScalar ? scalar : keyValue, value.substring(value.indexOf(text) + text.length()), blockScalar || nested ? line.eol : "");
          if (blockScalar || nested) lines.subList(i + 1, end).forEach(l -> scalar.addChild(new LeafElement(TEXT, l.lead + l.body + l.eol)));
          else whiteSpace(mapping, line.eol);
          i = blockScalar || nested ? end : i + 1;
        }
        else {
          // With nothing after the key, its value is the lines below it (or the blank lines indented deeper, not yet typed in).
          rest(keyValue, value, line.eol);
          block(keyValue, lines.subList(i + 1, end));
          i = end;
        }
      }
    }
    return mapping;
  }

  private static YAMLSequence sequence(List<Line> lines, int column) {
    YAMLSequence sequence = new YAMLSequence();
    for (int i = 0; i < lines.size(); ) {
      Line line = lines.get(i);
      if (line.blank()) blank(sequence, lines.get(i++));
      else if (line.column != column || !item(line.body)) wrong(sequence, lines.get(i++), "Sequence item expected");
      else {
        whiteSpace(sequence, line.lead);
        YAMLSequenceItem item = new YAMLSequenceItem();
        sequence.addChild(item);
        item.addChild(new LeafElement(DASH, "-"));
        String rest = line.body.substring(1);
        String text = rest.stripLeading();
        int end = nestedEnd(lines, i + 1, column, false);
        List<Line> value = new ArrayList<>();
        if (text.isEmpty()) whiteSpace(item, rest + line.eol);
        else {
          whiteSpace(item, rest.substring(0, rest.length() - text.length()));
          value.add(new Line("", column + 1 + rest.length() - text.length(), text, line.eol));
        }
        value.addAll(lines.subList(i + 1, end));
        block(item, value);
        i = end;
      }
    }
    return sequence;
  }

  private static YAMLScalar scalar(List<Line> lines) {
    YAMLScalar scalar = new YAMLScalar();
    for (Line line : lines) {
      whiteSpace(scalar, line.lead);
      scalar.addChild(new LeafElement(TEXT, line.body));
      whiteSpace(scalar, line.eol);
    }
    return scalar;
  }

  /**
   * The end of the lines under an entry at the column: those indented deeper (or, under a key, a sequence at the same column),
   * with the blank lines among them and the blank lines after them indented at least as deep.
   */
  private static int nestedEnd(List<Line> lines, int from, int column, boolean sequenceAtColumn) {
    int end = from, depth = -1;
    for (int i = from; i < lines.size(); i++) {
      Line line = lines.get(i);
      if (line.blank()) continue;
      boolean inside = line.column > column || sequenceAtColumn && line.column == column && item(line.body) && (depth < 0 || depth == column);
      if (!inside) break;
      if (depth < 0) depth = line.column;
      end = i + 1;
    }
    int least = depth < 0 ? column + 1 : depth;
    while (end < lines.size() && lines.get(end).blank() && lines.get(end).column >= least && !lines.get(end).lead.isEmpty()) end++;
    return end;
  }

  private static boolean item(String body) { return body.equals("-") || body.startsWith("- "); }

  /** Where the key's ':' is, or -1 where the text is no 'key:' entry. */
  private static int keyEnd(String body) {
    // A text starting with '-' is never a key here, though YAML reads '-foo: 1' as a mapping
    // entry, since a '-' followed by a non-space character begins a plain scalar.
    if (body.isEmpty() || "-#{[".indexOf(body.charAt(0)) >= 0) return -1;
    int from = 0;
    if (body.charAt(0) == '"' || body.charAt(0) == '\'') from = Math.max(0, body.indexOf(body.charAt(0), 1));
    for (int i = body.indexOf(':', from); i >= 0; i = body.indexOf(':', i + 1)) {
      if (i + 1 == body.length() || body.charAt(i + 1) == ' ') return i;
    }
    return -1;
  }

  /** The rest of a line: white space, a comment and the line break. */
  private static void rest(PsiElementBase parent, String text, String eol) {
    int comment = text.indexOf('#');
    if (comment < 0) whiteSpace(parent, text + eol);
    else {
      whiteSpace(parent, text.substring(0, comment));
      parent.addChild(new PsiCommentImpl(COMMENT, text.substring(comment)));
      whiteSpace(parent, eol);
    }
  }

  private static void blank(PsiElementBase parent, Line line) {
    whiteSpace(parent, line.lead);
    rest(parent, line.body, line.eol);
  }

  private static void wrong(PsiElementBase parent, Line line, String message) {
    whiteSpace(parent, line.lead);
    PsiErrorElementImpl error = new PsiErrorElementImpl(message);
    parent.addChild(error);
    error.addChild(new LeafElement(TEXT, line.body));
    whiteSpace(parent, line.eol);
  }

  private static void whiteSpace(PsiElementBase parent, String text) {
    if (!text.isEmpty()) parent.addChild(new PsiWhiteSpaceImpl(text));
  }
}
