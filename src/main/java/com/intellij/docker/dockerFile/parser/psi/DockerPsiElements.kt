package com.intellij.docker.dockerFile.parser.psi

import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.endOffset

private fun type(name: String) = IElementType(name, DockerLanguage)

private val COMMAND = type("COMMAND")
private val OPTION = type("OPTION")
private val REGULAR_VALUE = type("REGULAR_VALUE")
private val FILE_OR_URL = type("FILE_OR_URL")
private val VARIABLE_REF = type("VARIABLE_REF")
private val PARAMETERS_IN_JSON_FORM = type("PARAMETERS_IN_JSON_FORM")
private val STRING_LITERAL = type("STRING_LITERAL")
private val HEREDOC = type("HEREDOC")
private val SHELL_CODE = type("SHELL_CODE")
private val DECLARATION = type("DECLARATION")

/** An instruction: its keyword, then its arguments. */
open class DockerPsiCommand : CompositePsiElement(COMMAND)

class DockerFileFromCommand : DockerPsiCommand()

class DockerFileRunCommand : DockerPsiCommand() {
  val heredocStartList: List<DockerFileHeredocStart> get() = children.filterIsInstance<DockerFileHeredocStart>()
  val heredocList: List<DockerFileHeredoc> get() = children.filterIsInstance<DockerFileHeredoc>()

  override fun accept(visitor: PsiElementVisitor) = if (visitor is DockerFileVisitor) visitor.visitRunCommand(this) else super.accept(visitor)
}

class DockerFileAddOrCopyCommand : DockerPsiCommand() {
  val heredocStartList: List<DockerFileHeredocStart> get() = children.filterIsInstance<DockerFileHeredocStart>()
  val heredocList: List<DockerFileHeredoc> get() = children.filterIsInstance<DockerFileHeredoc>()
  val parametersInJsonForm: DockerFileParametersInJsonForm? get() = children.firstNotNullOfOrNull { it as? DockerFileParametersInJsonForm }
  val fileOrUrlList: List<DockerFileFileOrUrl> get() = children.filterIsInstance<DockerFileFileOrUrl>()
  val copyKeyword: PsiElement? get() = firstChild.takeIf { it.elementType == DockerTokenTypes.COPY }
  val addKeyword: PsiElement? get() = firstChild.takeIf { it.elementType == DockerTokenTypes.ADD }

  override fun accept(visitor: PsiElementVisitor) = if (visitor is DockerFileVisitor) visitor.visitAddOrCopyCommand(this) else super.accept(visitor)
}

class DockerFileEntrypointCommand : DockerPsiCommand() {
  val parametersInJsonForm: DockerFileParametersInJsonForm? get() = children.firstNotNullOfOrNull { it as? DockerFileParametersInJsonForm }

  override fun accept(visitor: PsiElementVisitor) = if (visitor is DockerFileVisitor) visitor.visitEntrypointCommand(this) else super.accept(visitor)
}

/** `--name=value` or a bare `--flag` before an instruction's arguments. */
class DockerFileOption : CompositePsiElement(OPTION) {
  val name: String get() = firstChild.text
}

/** One argument: words, quotes and variable references with no white space between. */
class DockerFileRegularValue : CompositePsiElement(REGULAR_VALUE) {
  /** The image of a FROM instruction and the value of `--from` may name an earlier stage. */
  override fun getReference(): PsiReference? {
    if (parent !is DockerFileFromCommand && (parent as? DockerFileOption)?.name != "--from") return null
    val name = text
    val start = textRange.startOffset
    return object : PsiReference {
      override fun resolve(): PsiElement? = PsiTreeUtil.findChildrenOfType(containingFile, DockerFileFromStageDeclaration::class.java)
        .lastOrNull { it.declaredName.text == name && it.endOffset <= start }
    }
  }
}

/** A source or destination of ADD or COPY. */
class DockerFileFileOrUrl : CompositePsiElement(FILE_OR_URL)

/** A reference to the latest ARG or ENV variable of its name declared before it. */
abstract class DockerFileVariableRef : CompositePsiElement(VARIABLE_REF) {
  override fun getReference(): PsiReference? {
    val name = children.firstOrNull { it.elementType == DockerTokenTypes.VAR_NAME }?.text ?: return null
    val start = textRange.startOffset
    return object : PsiReference {
      override fun resolve(): PsiElement? = PsiTreeUtil.findChildrenOfType(containingFile, DockerPsiDeclaration::class.java)
        .lastOrNull { it !is DockerFileFromStageDeclaration && it.declaredName.text == name && it.endOffset <= start }
    }
  }
}

/** `$NAME` */
class DockerFileVariableRefSimple : DockerFileVariableRef()

/** `${NAME}`, `${NAME:-default}` */
class DockerFileVariableRefFull : DockerFileVariableRef()

/** `["executable", "argument"]` */
class DockerFileParametersInJsonForm : CompositePsiElement(PARAMETERS_IN_JSON_FORM) {
  val stringLiteralList: List<DockerFileStringLiteral> get() = children.filterIsInstance<DockerFileStringLiteral>()

  override fun accept(visitor: PsiElementVisitor) = if (visitor is DockerFileVisitor) visitor.visitParametersInJsonForm(this) else super.accept(visitor)
}

class DockerFileStringLiteral : CompositePsiElement(STRING_LITERAL)

/** `<<EOF`: the operator, then the marker word that ends the heredoc's body. */
class DockerFileHeredocStart : CompositePsiElement(DockerTokenTypes.HEREDOC_START)

/** A heredoc's body, from the line break before it to its end marker, when it has one. */
class DockerFileHeredoc : CompositePsiElement(HEREDOC)

/** The shell code of a RUN instruction, where the shell language is injected. */
class DockerFileShellCode : CompositePsiElement(SHELL_CODE), PsiLanguageInjectionHost {
  override fun isValidHost(): Boolean = true
}

/** Declares a name: its first child. */
interface DockerPsiDeclaration : PsiElement {
  val declaredName: PsiElement
}

abstract class DockerDeclarationBase : CompositePsiElement(DECLARATION), DockerPsiDeclaration {
  override val declaredName: PsiElement get() = firstChild
}

/** `ARG NAME=default` */
class DockerFileArgDeclaration : DockerDeclarationBase()

/** `ENV NAME=value` */
class DockerFileEnvRegularDeclaration : DockerDeclarationBase()

/** `ENV NAME value`, the value the rest of the line */
class DockerFileEnvUnstructuredDeclaration : DockerDeclarationBase()

/** The stage name after `AS` in FROM. */
class DockerFileFromStageDeclaration : DockerDeclarationBase() {
  override fun accept(visitor: PsiElementVisitor) = if (visitor is DockerFileVisitor) visitor.visitFromStageDeclaration(this) else super.accept(visitor)
}
