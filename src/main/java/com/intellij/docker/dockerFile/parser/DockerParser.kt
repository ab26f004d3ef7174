/*
 * Turns the lexer's tokens into the top-level PSI elements of a Dockerfile, in text order. parse
 * bounds each instruction by the next LINE_BREAK and sets end after its last non-white-space
 * token. instruction then picks the element class by keyword and hands off to the routine for that
 * instruction kind. The routines share the cursor i and the bound end. They take tokens in order
 * through leaf, test them with at, which is false from end on, and stop at end, so trailing white
 * space is left to parse.
 */
package com.intellij.docker.dockerFile.parser

import com.intellij.docker.dockerFile.lexer.DockerLexer
import com.intellij.docker.dockerFile.lexer.DockerToken
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ADD
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ARG
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.CMD
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COMMA
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COMMENT
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.COPY
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.DOLLAR
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ENTRYPOINT
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.ENV
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.EQ
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.FROM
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
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileEntrypointCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvUnstructuredDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredoc
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocStart
import com.intellij.docker.dockerFile.parser.psi.DockerFileOption
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileShellCode
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType

/**
 * Builds a Dockerfile's tree from the lexer's tokens: one element an instruction, with its options, arguments, JSON
 * form, heredocs, declarations and variable references; top-level comments and line breaks between them.
 */
class DockerParser(private val text: CharSequence) {
  private val tokens = DockerLexer(text).tokenize()
  private var i = 0
  /** Where the current instruction ends, its trailing white space left out. */
  private var end = 0

  fun parse(): List<PsiElement> {
    val elements = mutableListOf<PsiElement>()
    while (i < tokens.size) {
      // Line breaks and comments between instructions become top-level leaves.
      if (tokens[i].type == LINE_BREAK || tokens[i].type == COMMENT) {
        elements += leaf()
        continue
      }
      // Continuation lines, inner comments and heredoc bodies lex as non-LINE_BREAK tokens, so one
      // instruction runs to the next LINE_BREAK. Its first token is a keyword or WORD, so the
      // trimming stops above i.
      end = i
      while (end < tokens.size && tokens[end].type != LINE_BREAK) end++
      while (tokens[end - 1].type == WHITE_SPACE) end--
      elements += instruction()
      while (i < tokens.size && tokens[i].type == WHITE_SPACE) elements += leaf()
    }
    return elements
  }

  /**
   * Takes the token at i. White space and comments become the platform's white-space and comment
   * elements; any other token becomes a plain leaf.
   */
  private fun leaf(): PsiElement {
    val token = tokens[i++]
    val tokenText = text.subSequence(token.start, token.end)
    return when (token.type) {
      LINE_BREAK, WHITE_SPACE -> PsiWhiteSpaceImpl(tokenText)
      COMMENT -> PsiCommentImpl(token.type, tokenText)
      else -> LeafElement(token.type, tokenText)
    }
  }

  /**
   * Bounded by end, so lookahead never reaches trailing white space or the next instruction.
   */
  private fun at(type: IElementType) = i < end && tokens[i].type == type

  private fun instruction(): PsiElement {
    val keyword = tokens[i].type
    val command = when (keyword) {
      FROM -> DockerFileFromCommand()
      RUN -> DockerFileRunCommand()
      ADD, COPY -> DockerFileAddOrCopyCommand()
      ENTRYPOINT -> DockerFileEntrypointCommand()
      // An unknown first word gives an error element that still holds the line, with its arguments
      // parsed as values.
      WORD -> PsiErrorElementImpl("Unknown instruction")
      else -> DockerPsiCommand()
    }
    // The keyword leaf is always the first child, which is where copyKeyword and addKeyword read
    // it.
    command.addChild(leaf())
    when (keyword) {
      FROM -> from(command)
      // Options come first, then the JSON form if a '[' follows, else shell code. options returns
      // the command it was given.
      RUN -> if (!jsonForm(options(command))) shellForm(command)
      ADD, COPY -> if (!jsonForm(options(command))) values(command, fileOrUrl = true)
      ENTRYPOINT, CMD, SHELL, VOLUME -> if (!jsonForm(command)) values(command)
      ARG -> declarations(command) { DockerFileArgDeclaration() }
      ENV -> env(command)
      else -> values(command)
    }
    return command
  }

  private fun whiteSpace(parent: PsiElementBase) {
    // White space and comments inside an instruction attach to the element being built.
    while (at(WHITE_SPACE) || at(COMMENT)) parent.addChild(leaf())
  }

  /** The end of the argument at i: up to white space or a heredoc. */
  private fun argumentEnd(): Int {
    // A HEREDOC_QUOTE ends an argument only after its first token. EQ is not a stop, so "a=b" is
    // one argument.
    var argumentEnd = i
    while (argumentEnd < end && tokens[argumentEnd].type !in setOf(WHITE_SPACE, COMMENT, HEREDOC_OPERATOR, HEREDOC_CONTENT) &&
           (argumentEnd == i || tokens[argumentEnd].type != HEREDOC_QUOTE)) argumentEnd++
    return argumentEnd
  }

  /**
   * Empty at or past end, so the name and flag checks fail there instead of reading the next
   * instruction.
   */
  private fun tokenText(index: Int) = if (index < end) text.substring(tokens[index].start, tokens[index].end) else ""

  private fun options(command: PsiElementBase): PsiElementBase {
    while (true) {
      whiteSpace(command)
      val name = tokenText(i)
      // A WORD starting with "--" is an option when '=' follows or when it is a bare flag.
      // "--from=build" and "--link" are options; "--chmod" alone is not and stays for the
      // arguments.
      if (!at(WORD) || !name.startsWith("--") || tokens.getOrNull(i + 1)?.type != EQ && name !in BARE_FLAGS) return command
      val option = DockerFileOption()
      val optionEnd = argumentEnd()
      option.addChild(leaf())
      if (at(EQ)) option.addChild(leaf())
      // The name leaf is the option's first child, which DockerFileOption.name reads so that a
      // --from value can name a stage.
      if (i < optionEnd) option.addChild(regularValue(optionEnd))
      command.addChild(option)
    }
  }

  private fun regularValue(valueEnd: Int): PsiElement {
    val value = DockerFileRegularValue()
    while (i < valueEnd) {
      value.addChild(when (tokens[i].type) {
        // The lexer puts a VAR_NAME after every DOLLAR, so the simple reference takes both tokens.
        DOLLAR -> DockerFileVariableRefSimple().apply { addChild(leaf()); addChild(leaf()) }
        VAR_FULL_START -> DockerFileVariableRefFull().apply {
          addChild(leaf())
          // Takes only the parts present, in lexer order and before valueEnd, so "${A" gets a name
          // and no brace.
          for (part in listOf(VAR_NAME, VAR_MODIFIER, RBRACE)) if (i < valueEnd && tokens[i].type == part) addChild(leaf())
        }
        else -> leaf()
      })
    }
    return value
  }

  /** Arguments up to the instruction's end: values (in ADD and COPY sources and destination), heredocs and the rest. */
  private fun values(command: PsiElementBase, fileOrUrl: Boolean = false) {
    while (true) {
      whiteSpace(command)
      if (i >= end) return
      when (tokens[i].type) {
        HEREDOC_OPERATOR -> heredocStart(command)
        HEREDOC_CONTENT -> heredoc(command)
        else -> {
          val value = regularValue(argumentEnd())
          // Each ADD or COPY argument is wrapped, and fileOrUrlList collects these wrappers.
          command.addChild(if (fileOrUrl) DockerFileFileOrUrl().apply { addChild(value) } else value)
        }
      }
    }
  }

  private fun heredocStart(command: PsiElementBase) {
    val start = DockerFileHeredocStart()
    start.addChild(leaf())
    if (at(HEREDOC_QUOTE)) start.addChild(leaf())
    // The lexer emits an operator only with a marker after it, so this leaf is the marker.
    start.addChild(leaf())
    command.addChild(start)
    if (at(HEREDOC_QUOTE)) command.addChild(leaf())
  }

  private fun heredoc(command: PsiElementBase) {
    val heredoc = DockerFileHeredoc()
    heredoc.addChild(leaf())
    if (at(HEREDOC_MARKER_END)) heredoc.addChild(leaf())
    command.addChild(heredoc)
  }

  /** A RUN instruction's shell code, around the heredocs it opens. */
  private fun shellForm(command: PsiElementBase) {
    while (true) {
      whiteSpace(command)
      if (i >= end) return
      when (tokens[i].type) {
        HEREDOC_OPERATOR -> heredocStart(command)
        HEREDOC_CONTENT -> heredoc(command)
        HEREDOC_QUOTE -> command.addChild(leaf())
        else -> {
          var codeEnd = i
          // Code runs to the next heredoc token, minus trailing white space and comments. "RUN cat
          // <<EOF > out" gives shell code "cat", the heredoc start, shell code "> out", and then
          // the heredoc.
          while (codeEnd < end && tokens[codeEnd].type !in setOf(HEREDOC_OPERATOR, HEREDOC_CONTENT)) codeEnd++
          while (tokens[codeEnd - 1].type == WHITE_SPACE || tokens[codeEnd - 1].type == COMMENT) codeEnd--
          val code = DockerFileShellCode()
          while (i < codeEnd) code.addChild(leaf())
          command.addChild(code)
        }
      }
    }
  }

  /** `["a", "b"]`, when the arguments start with a bracket; what breaks the form goes into an error element. */
  private fun jsonForm(command: PsiElementBase): Boolean {
    whiteSpace(command)
    // Returns false having consumed nothing but white space, so the caller parses another form.
    if (!at(LBRACKET)) return false
    val json = DockerFileParametersInJsonForm()
    json.addChild(leaf())
    // After '[' a string or ']' may follow, after a string ',' or ']', and after ',' only a
    // string. The else branch below can therefore only be a comma.
    var expected = setOf(STRING, RBRACKET)
    while (i < end && !(at(RBRACKET) && RBRACKET in expected)) {
      when {
        at(WHITE_SPACE) || at(COMMENT) -> json.addChild(leaf())
        tokens[i].type !in expected -> break
        at(STRING) -> json.addChild(DockerFileStringLiteral().apply { addChild(leaf()) }).also { expected = setOf(COMMA, RBRACKET) }
        else -> json.addChild(leaf()).also { expected = setOf(STRING) }
      }
    }
    if (at(RBRACKET) && RBRACKET in expected) json.addChild(leaf())
    else if (i >= end) json.addChild(PsiErrorElementImpl("']' expected"))
    // "']' expected" is added only when the tokens ran out. Any rest goes into one error element;
    // for example, ["a",] ends with its ']' inside "Unexpected text". The method returns true even
    // then, since the form took the rest of the instruction.
    if (i < end) json.addChild(PsiErrorElementImpl("Unexpected text in the JSON form").apply { while (i < end) addChild(leaf()) })
    command.addChild(json)
    return true
  }

  private fun from(command: PsiElementBase) {
    options(command)
    // The image, whose reference resolves to the latest stage of that name declared before it.
    if (i < end) command.addChild(regularValue(argumentEnd()))
    whiteSpace(command)
    if (at(WORD) && tokenText(i).equals("AS", ignoreCase = true)) {
      // Consumed without leaf so that the word gets the AS type instead of WORD.
      command.addChild(LeafElement(DockerTokenTypes.AS, tokenText(i++)))
      whiteSpace(command)
      if (at(WORD)) {
        val stageEnd = argumentEnd()
        // Takes every token up to the argument's end as plain leaves, and the first one is the
        // declared name.
        command.addChild(DockerFileFromStageDeclaration().apply { while (i < stageEnd) addChild(leaf()) })
      }
    }
    values(command)
  }

  /** `NAME=value ...`: a declaration for each argument that starts with a name. */
  private fun declarations(command: PsiElementBase, declaration: () -> PsiElementBase) {
    while (true) {
      whiteSpace(command)
      if (i >= end) return
      val argumentEnd = argumentEnd()
      // Arguments that do not start with a name-shaped WORD become plain values, for example
      // "A.B=1" (lexed as WORD "A.B") or "$X=1".
      if (!at(WORD) || !NAME.matches(tokenText(i))) command.addChild(regularValue(argumentEnd))
      else command.addChild(declaration().apply {
        // The name leaf comes first, which is where declaredName reads it. "ARG A" is just the
        // name; "ARG A=$B" adds EQ and a value holding a reference.
        addChild(leaf())
        if (at(EQ)) addChild(leaf())
        if (i < argumentEnd) addChild(regularValue(argumentEnd))
      })
    }
  }

  /** `ENV NAME=value ...`, or `ENV NAME value` with the rest of the line the value. */
  private fun env(command: PsiElementBase) {
    whiteSpace(command)
    // The regular form is used when a '=' directly follows the first token, or when that token is
    // not a WORD. "ENV A b c" instead makes one unstructured declaration with name A and values b
    // and c.
    if (tokens.getOrNull(i + 1)?.type == EQ || !at(WORD)) return declarations(command) { DockerFileEnvRegularDeclaration() }
    val declaration = DockerFileEnvUnstructuredDeclaration()
    declaration.addChild(leaf())
    values(declaration)
    command.addChild(declaration)
  }

  companion object {
    private val NAME = Regex("[A-Za-z_][A-Za-z0-9_]*")
    /**
     * Flags that count as options without a '='.
     */
    private val BARE_FLAGS = setOf("--link", "--parents")
  }
}
