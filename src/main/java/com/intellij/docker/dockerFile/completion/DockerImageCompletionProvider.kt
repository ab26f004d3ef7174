/*
 * Offers every image name that DockerEngine.images returns as a plain lookup item, matched against
 * the typed prefix by the result set.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext
import host.DockerEngine

/**
 * The images the Docker engine has.
 */
class DockerImageCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    // This class keeps no cache; the engine is queried on every completion call.
    DockerEngine.images().forEach { result.addElement(LookupElementBuilder.create(it)) }
  }
}
