/*
 * Completes ADD or COPY option names. It climbs from the caret's element to the file-or-URL
 * argument and on to its command, offering options only when that argument is the command's first.
 * COPY gets a list with --from= and --parents; ADD gets --keep-git-dir= and --checksum= instead.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.util.ProcessingContext

/**
 * The options of ADD or COPY, where the first source goes.
 */
class DockerFromOptionCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    // Expects the caret's element two levels below a file-or-URL argument; the cast below throws
    // ClassCastException for any other parent.
    val fileOrUrl = parameters.position.parent.parent
    val command = fileOrUrl.parent as DockerFileAddOrCopyCommand
    // Options precede the sources, so only the first argument gets them; e.g. in "COPY a b c",
    // completing at b offers nothing.
    if (command.fileOrUrlList.firstOrNull() != fileOrUrl) return
    (if (command.copyKeyword != null) COPY_OPTIONS else ADD_OPTIONS).forEach { result.addElement(LookupElementBuilder.create(it)) }
  }

  companion object {
    /**
     * Names ending in '=' take a value; the others are flags.
     */
    private val COPY_OPTIONS = listOf("--from=", "--chown=", "--chmod=", "--link", "--parents", "--exclude=")
    private val ADD_OPTIONS = listOf("--chown=", "--chmod=", "--link", "--keep-git-dir=", "--checksum=", "--exclude=")
  }
}
