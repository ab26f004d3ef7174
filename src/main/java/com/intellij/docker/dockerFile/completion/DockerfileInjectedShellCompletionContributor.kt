/*
 * Offers variable completion inside shell code injected into a Dockerfile. It checks the injection
 * host instead of the element itself, because the element belongs to the injected language.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.utils.isDockerFilePsiElementPattern
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class DockerfileInjectedShellCompletionContributor : CompletionContributor() {
  init {
    // Matches elements of shell code injected into a Dockerfile
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("injectedInDockerfile") {
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        // The host is the Dockerfile element that holds the injected fragment, so the Dockerfile
        // pattern is tested on it rather than on the shell element.
        val host = InjectedLanguageManager.getInstance(element.project).getInjectionHost(element)
        return isDockerFilePsiElementPattern().accepts(host)
      }
    }), DockerVarCompletionProvider())
  }
}
