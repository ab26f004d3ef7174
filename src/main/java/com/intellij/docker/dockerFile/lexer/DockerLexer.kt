/*
 * Splits Dockerfile text into typed token ranges in one pass. tokenize handles each line start
 * (white space, a comment, or a keyword or word) and hands the rest of an instruction to
 * arguments. arguments tracks quotes, JSON form, options and heredoc markers, and calls
 * heredocBodies at a line end while heredocs are open. All methods share pos and tokens, and only
 * add moves pos, so each token starts where the one before it ended.
 */
package com.intellij.docker.dockerFile.lexer

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ADD
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.CMD
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COMMA
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COMMENT
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COPY
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.DOLLAR
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ENTRYPOINT
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.EQ
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.HEREDOC_CONTENT
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.HEREDOC_MARKER
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.HEREDOC_MARKER_END
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.HEREDOC_OPERATOR
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.HEREDOC_QUOTE
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.LBRACKET
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.LINE_BREAK
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.RBRACE
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.RBRACKET
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.RUN
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.SHELL
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.STRING
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.VAR_FULL_START
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.VAR_MODIFIER
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.VAR_NAME
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.VOLUME
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.WHITE_SPACE
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.WORD
import com.intellij.psi.tree.IElementType

class DockerToken(val type: IElementType, val start: Int, val end: Int)

/**
 * Splits a Dockerfile into tokens. A line starts with an instruction keyword (or a comment); the instruction's arguments
 * run to the end of the line, on across line continuations (a backslash ending the line) and the comment lines between
 * them. The bodies of the heredocs a line opens follow that line. A RUN instruction also runs on over indented lines that
 * start with no keyword.
 */
class DockerLexer(private val text: CharSequence) {
  /**
   * arguments reads tokens.last() to see what came before. tokenize adds the keyword or word token
   * before calling arguments, so the list is never empty there.
   */
  private val tokens = mutableListOf<DockerToken>()
  private var pos = 0

  fun tokenize(): List<DockerToken> {
    while (pos < text.length) {
      when {
        // All white space at a line start, blank lines included, becomes one LINE_BREAK.
        text[pos].isWhitespace() -> add(LINE_BREAK, scan(pos) { it.isWhitespace() })
        text[pos] == '#' -> add(COMMENT, scan(pos) { it != '\n' })
        else -> {
          // Only the leading letters are looked up, in any case. "run" gives RUN, "RUN2" gives RUN
          // with the arguments starting at "2", and "FOO=bar" is one WORD.
          val keyword = DockerTokenTypes.keyword(text.substring(pos, scan(pos) { it.isLetter() }))
          if (keyword != null) add(keyword, scan(pos) { it.isLetter() }) else add(WORD, scan(pos) { !it.isWhitespace() })
          arguments(keyword)
        }
      }
    }
    return tokens
  }

  private fun add(type: IElementType, end: Int) {
    tokens += DockerToken(type, pos, end)
    pos = end
  }

  /**
   * Reading past the end gives a line break, so a "$" as the file's last char is no variable.
   */
  private fun at(index: Int): Char = if (index < text.length) text[index] else '\n'

  private fun scan(from: Int, condition: (Char) -> Boolean): Int {
    var index = from
    while (index < text.length && condition(text[index])) index++
    return index
  }

  private fun isBlank(c: Char) = c == ' ' || c == '\t'

  private fun isNameChar(c: Char) = c.isLetterOrDigit() || c == '_'

  /** A backslash that ends its line, spaces after it allowed. */
  private fun isContinuation(index: Int) = text[index] == '\\' && index + 1 < text.length && at(scan(index + 1, ::isBlank)) == '\n'

  private fun arguments(keyword: IElementType?) {
    val heredocs = keyword == RUN || keyword == ADD || keyword == COPY
    val jsonAllowed = heredocs || keyword == CMD || keyword == ENTRYPOINT || keyword == SHELL || keyword == VOLUME
    val markers = mutableListOf<Pair<String, Boolean>>()
    var json = false
    // The open quote of a plain word, kept across tokens. In "$X y" the variable splits the word,
    // yet the blank before y stays quoted. It is reset at each line end.
    var quote: Char? = null
    var beforeArguments = true // only options so far
    var option = false
    while (pos < text.length) {
      val c = text[pos]
      // True at the start of an argument: right after white space or after the keyword. option is
      // recomputed only here, so it covers every token of a group such as --mount=type=cache.
      val groupStart = tokens.last().type == WHITE_SPACE || tokens.last().type == keyword
      if (groupStart) option = text.startsWith("--", pos)
      when {
        c == '\n' -> {
          quote = null
          when {
            markers.isNotEmpty() -> return heredocBodies(markers)
            // Shell-form RUN goes on over an indented line: "RUN a\n  b" gives WHITE_SPACE "\n  "
            // and then WORD "b". Otherwise the line break is left to tokenize.
            keyword == RUN && !json && continuesOnNextLine() -> add(WHITE_SPACE, scan(pos + 1, ::isBlank))
            else -> return
          }
        }
        (isBlank(c) || isContinuation(pos)) && quote == null -> add(WHITE_SPACE, whiteSpaceEnd())
        // A comment starts an argument only when the white space before it holds a line break. Its
        // line break and the next line's indent follow as white space, so the instruction goes on.
        c == '#' && groupStart && tokens.last().let { text.substring(it.start, it.end).contains('\n') } -> {
          add(COMMENT, scan(pos) { it != '\n' })
          if (pos < text.length) add(WHITE_SPACE, scan(pos + 1, ::isBlank))
        }
        // Once '[' is the first argument after the options, the rest of the instruction, white
        // space aside, is lexed as JSON. In that form '$' and '<<' are plain text.
        json || jsonAllowed && beforeArguments && c == '[' -> {
          json = true
          when (c) {
            '[' -> add(LBRACKET, pos + 1)
            ']' -> add(RBRACKET, pos + 1)
            ',' -> add(COMMA, pos + 1)
            '"', '\'' -> add(STRING, stringEnd(c))
            else -> add(WORD, scan(pos) { !it.isWhitespace() && it != ',' && it != ']' })
          }
        }
        // heredocStart adds tokens only when a marker word follows. When it returns false nothing
        // was added, and the branches below take the '<<'.
        heredocs && c == '<' && at(pos + 1) == '<' && heredocStart(markers) -> {}
        c == '$' && quote != '\'' && (at(pos + 1) == '{' || isNameChar(at(pos + 1))) -> variable()
        c == '=' && quote == null -> add(EQ, pos + 1)
        else -> {
          var end = pos
          while (end < text.length) {
            val d = text[end]
            // Outside quotes, a word stops at blanks, '=' and continuations. Past its first char
            // it also stops at '$' (unless single-quoted) and at '<<' in heredoc instructions.
            if (d == '\n' || quote == null && (isBlank(d) || d == '=' || isContinuation(end)) ||
                end > pos && (d == '$' && quote != '\'' || heredocs && quote == null && d == '<' && at(end + 1) == '<')) break
            // A quote closes only on a quote of its own kind, and a quote of the other kind is
            // plain text inside it.
            if (d == '"' || d == '\'') quote = if (quote == null) d else if (quote == d) null else quote
            // A backslash takes the next char along unless that char is a line break, so "a\ b" is
            // one word.
            end += if (d == '\\' && at(end + 1) != '\n') 2 else 1
          }
          add(WORD, minOf(end, text.length))
        }
      }
      // Options keep beforeArguments true, so in "COPY --chown=a [...]" the bracket still opens
      // the JSON form.
      if (!option && tokens.last().type != WHITE_SPACE) beforeArguments = false
    }
  }

  /** Spaces, tabs and line continuations, with the blank lines after a continuation. */
  private fun whiteSpaceEnd(): Int {
    var end = pos
    var continued = false
    while (end < text.length) {
      end = when {
        isBlank(text[end]) -> end + 1
        isContinuation(end) -> {
          continued = true
          scan(end + 1, ::isBlank) + 1
        }
        // After a continuation, empty lines are taken too, so they do not end the instruction.
        continued && text[end] == '\n' -> end + 1
        else -> return end
      }
    }
    return end
  }

  private fun stringEnd(quote: Char): Int {
    var end = pos + 1
    while (end < text.length && text[end] != '\n') {
      if (text[end] == quote) return end + 1
      // Backslash escapes only in double quotes. A backslash as the file's last char steps one
      // past the end, which minOf clamps.
      end += if (text[end] == '\\' && quote == '"') 2 else 1
    }
    return minOf(end, text.length)
  }

  /** `${NAME:-modifier}` or `$NAME`. */
  private fun variable() {
    if (at(pos + 1) != '{') {
      add(DOLLAR, pos + 1)
      add(VAR_NAME, scan(pos, ::isNameChar))
      return
    }
    add(VAR_FULL_START, pos + 2)
    // "${A:-x}" gives VAR_NAME "A", VAR_MODIFIER ":-x" and RBRACE. "${A" gets no RBRACE, and a
    // blank ends the modifier.
    if (isNameChar(at(pos))) add(VAR_NAME, scan(pos, ::isNameChar))
    if (at(pos) != '}' && !at(pos).isWhitespace()) add(VAR_MODIFIER, scan(pos) { it != '}' && !it.isWhitespace() })
    if (at(pos) == '}') add(RBRACE, pos + 1)
  }

  /** `<<WORD`, `<<-WORD` (tabs before the end marker allowed), the word in quotes or not. */
  private fun heredocStart(markers: MutableList<Pair<String, Boolean>>): Boolean {
    val strip = at(pos + 2) == '-'
    val operatorEnd = pos + if (strip) 3 else 2
    val quote = at(operatorEnd).takeIf { it == '"' || it == '\'' }
    val wordStart = operatorEnd + if (quote != null) 1 else 0
    val wordEnd = scan(wordStart, ::isNameChar)
    // For example "<< EOF": nothing is added and pos stays where it was.
    if (wordEnd == wordStart) return false
    add(HEREDOC_OPERATOR, operatorEnd)
    if (quote != null) add(HEREDOC_QUOTE, pos + 1)
    add(HEREDOC_MARKER, wordEnd)
    // "<<-'EOF'" gives the operator, a quote, marker "EOF" and a quote, and records ("EOF", true).
    // A missing or mismatched closing quote gets no token.
    if (quote != null && at(pos) == quote) add(HEREDOC_QUOTE, pos + 1)
    markers += text.substring(wordStart, wordEnd) to strip
    return true
  }

  /**
   * The bodies of the heredocs the line opened, in order: from the line break before each to its end marker's line. A
   * body without its end marker runs to the last text of the file, and the heredocs after it get none.
   */
  private fun heredocBodies(markers: List<Pair<String, Boolean>>) {
    for ((marker, strip) in markers) {
      if (pos >= text.length) return
      // pos is at the line break that ends either the opening line or the previous end marker.
      var lineStart = pos + 1
      while (true) {
        val lineEnd = scan(lineStart) { it != '\n' }
        val line = text.substring(lineStart, lineEnd)
        // The whole line must equal the marker, after leading tabs are dropped for <<-. Trailing
        // spaces prevent a match.
        if ((if (strip) line.trimStart('\t') else line) == marker) {
          // "RUN <<EOF\necho hi\nEOF" gives content "\necho hi\n", with both line breaks, and then
          // the end marker, with any leading tabs.
          add(HEREDOC_CONTENT, lineStart)
          add(HEREDOC_MARKER_END, lineEnd)
          break
        }
        if (lineEnd == text.length) {
          // The content stops at the file's last non-white-space char, leaving trailing white
          // space for a LINE_BREAK. With only white space left there is no content token.
          val contentEnd = text.trimEnd().length
          if (contentEnd > pos) add(HEREDOC_CONTENT, contentEnd)
          return
        }
        lineStart = lineEnd + 1
      }
    }
  }

  /** A RUN instruction's next line is more of its shell code when it is indented, not blank, and starts with no keyword. */
  private fun continuesOnNextLine(): Boolean {
    val start = scan(pos + 1, ::isBlank)
    // The next line needs an indent, then a char that is not white space or '#' and that starts no
    // keyword. "  b" continues; "b" and "  copy x" do not.
    return start > pos + 1 && start < text.length && !text[start].isWhitespace() && text[start] != '#' &&
           DockerTokenTypes.keyword(text.substring(start, scan(start) { it.isLetter() })) == null
  }
}
