package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerPsiDeclaration
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.util.ProcessingContext

/**
 * The ARG and ENV variables declared above, after `$` or `${` in the Dockerfile or in shell code injected into it.
 */
class DockerVarCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    val before = position.containingFile.text.substring(0, position.textRange.startOffset)
    if (!before.endsWith("$") && !before.endsWith("\${")) return
    val host = InjectedLanguageManager.getInstance(position.project).getInjectionHost(position) ?: position
    val file = host.containingFile as? DockerPsiFile ?: return
    PsiTreeUtil.findChildrenOfType(file, DockerPsiDeclaration::class.java)
      .filter { it !is DockerFileFromStageDeclaration && it.endOffset <= host.textRange.startOffset }
      .forEach { result.addElement(LookupElementBuilder.create(it.declaredName.text)) }
  }
}
