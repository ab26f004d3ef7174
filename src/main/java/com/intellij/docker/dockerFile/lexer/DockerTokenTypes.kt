/*
 * Holds the token types the lexer emits and the parser builds from. There is one type per
 * instruction keyword, made from the same list that completion offers. The other types cover white
 * space, comments, words, variables, the JSON form and heredocs.
 */
package com.intellij.docker.dockerFile.lexer

import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.psi.tree.IElementType

object DockerTokenTypes {
  /** The instruction keywords, in the order completion offers them. */
  @JvmField
  val KEYWORDS: List<String> = listOf("FROM", "RUN", "CMD", "LABEL", "MAINTAINER", "EXPOSE", "ENV", "ADD", "COPY", "ENTRYPOINT",
                                      "VOLUME", "USER", "WORKDIR", "ARG", "ONBUILD", "STOPSIGNAL", "HEALTHCHECK", "SHELL")
  /**
   * One type per keyword, named after it and made once, so the lexer and parser compare against
   * these same instances.
   */
  private val keywordTypes = KEYWORDS.associateWith { IElementType(it, DockerLanguage) }

  /** The keyword's token type, whatever its case; null for a word that is no keyword. */
  fun keyword(word: String): IElementType? = keywordTypes[word.uppercase()]

  /**
   * getValue would throw if a name were missing from KEYWORDS. Other keywords, such as LABEL, are
   * reached only through keyword().
   */
  @JvmField val FROM = keywordTypes.getValue("FROM")
  @JvmField val RUN = keywordTypes.getValue("RUN")
  @JvmField val ADD = keywordTypes.getValue("ADD")
  @JvmField val COPY = keywordTypes.getValue("COPY")
  @JvmField val ENTRYPOINT = keywordTypes.getValue("ENTRYPOINT")
  @JvmField val CMD = keywordTypes.getValue("CMD")
  @JvmField val SHELL = keywordTypes.getValue("SHELL")
  @JvmField val VOLUME = keywordTypes.getValue("VOLUME")
  @JvmField val ARG = keywordTypes.getValue("ARG")
  @JvmField val ENV = keywordTypes.getValue("ENV")

  /** White space at a line start, where an instruction may begin. */
  @JvmField val LINE_BREAK = IElementType("LINE_BREAK", DockerLanguage)
  /** White space inside an instruction, line continuations included. */
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", DockerLanguage)
  @JvmField val COMMENT = IElementType("COMMENT", DockerLanguage)
  /**
   * The lexer never makes this type. The parser gives it to a FROM word that reads "as" in any
   * case.
   */
  @JvmField val AS = IElementType("AS", DockerLanguage)
  @JvmField val WORD = IElementType("WORD", DockerLanguage)
  @JvmField val EQ = IElementType("EQ", DockerLanguage)
  @JvmField val DOLLAR = IElementType("DOLLAR", DockerLanguage)
  /**
   * The two chars "${".
   */
  @JvmField val VAR_FULL_START = IElementType("VAR_FULL_START", DockerLanguage)
  @JvmField val VAR_NAME = IElementType("VAR_NAME", DockerLanguage)
  /**
   * What follows the name up to '}' or white space, for example ":-x".
   */
  @JvmField val VAR_MODIFIER = IElementType("VAR_MODIFIER", DockerLanguage)
  @JvmField val RBRACE = IElementType("RBRACE", DockerLanguage)
  @JvmField val LBRACKET = IElementType("LBRACKET", DockerLanguage)
  @JvmField val RBRACKET = IElementType("RBRACKET", DockerLanguage)
  @JvmField val COMMA = IElementType("COMMA", DockerLanguage)
  /**
   * A quoted string of the JSON form, in single or double quotes.
   */
  @JvmField val STRING = IElementType("STRING", DockerLanguage)
  @JvmField val HEREDOC_OPERATOR = IElementType("HEREDOC_OPERATOR", DockerLanguage)
  @JvmField val HEREDOC_QUOTE = IElementType("HEREDOC_QUOTE", DockerLanguage)
  @JvmField val HEREDOC_MARKER = IElementType("HEREDOC_MARKER", DockerLanguage)
  /**
   * Runs from the line break before a body up to the start of its end marker's line.
   */
  @JvmField val HEREDOC_CONTENT = IElementType("HEREDOC_CONTENT", DockerLanguage)
  @JvmField val HEREDOC_MARKER_END = IElementType("HEREDOC_MARKER_END", DockerLanguage)

  /** The heredoc start element: operator, marker word. */
  @JvmField val HEREDOC_START = IElementType("HEREDOC_START", DockerLanguage)
}
