/*
 * Sets up Dockerfile code completion. The constructor attaches four providers to basic completion,
 * and each provider is gated by a PSI pattern built on the Dockerfile element check. Before each
 * completion, the text inserted at the caret is replaced, so these patterns match against the tree
 * built around it.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple
import com.intellij.docker.dockerFile.utils.isDockerFilePsiElementPattern
import com.intellij.docker.dockerFile.utils.isDockerImagePsiElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement

class DockerfileCompletionContributor : CompletionContributor() {
  init {
    val isDocker = isDockerFilePsiElementPattern()

    // Keywords
    extend(CompletionType.BASIC, isDocker, DockerKeywordCompletionProvider())

    // Docker images
    extend(CompletionType.BASIC, isDockerImagePsiElementPattern(), DockerImageCompletionProvider())

    // Env Vars
    extend(CompletionType.BASIC, isDocker.andOr(variableRefSimpleIsParent(), variableRefFullIsParent()), DockerVarCompletionProvider())

    // AddCopy expressions. Options
    extend(CompletionType.BASIC, isDocker.and(regularValueIsParent().and(thisIsAddOrCopyCommandChild())), DockerFromOptionCompletionProvider())
  }

  override fun beforeCompletion(context: CompletionInitializationContext) {
    // The file copy that completion parses gets this text at the caret in place of the default; it
    // is set before delegating to the superclass.
    context.dummyIdentifier = dummyIdentifier

    super.beforeCompletion(context)
  }

  companion object {
    const val dummyIdentifier = "MAINTAINER "

    /**
     * Each helper is a lambda, so each call in the constructor builds a fresh pattern.
     */
    private val variableRefSimpleIsParent = { PlatformPatterns.psiElement().withParent(DockerFileVariableRefSimple::class.java) }
    private val variableRefFullIsParent = { PlatformPatterns.psiElement().withParent(DockerFileVariableRefFull::class.java) }
    private val regularValueIsParent = { PlatformPatterns.psiElement().withParent(DockerFileRegularValue::class.java) }
    private val thisIsAddOrCopyCommandChild: () -> PsiElementPattern.Capture<PsiElement> = { PlatformPatterns.psiElement().withSuperParent(3, DockerFileAddOrCopyCommand::class.java) }
  }
}
