package com.intellij.vcs.github.ultimate.features.cache.metadata

import com.intellij.vcs.github.ultimate.features.cache.GitHubActionReference

/**
 * What an action's `action.yml` (or a reusable workflow's `on.workflow_call`) declares: its name, description,
 * inputs and outputs, in the order of the file.
 *
 * @property fileUrl the URL of the file the metadata was read from (the cached copy, or the project's own file)
 */
class GitHubActionMetadata(
  val reference: GitHubActionReference,
  val fileUrl: String,
  val name: String?,
  val description: String?,
  val inputs: Map<String, Input>,
  val outputs: Map<String, Output>,
) {
  /**
   * required is false unless the file says "true".
   */
  class Input(val name: String, val description: String?, val required: Boolean, val default: String?, val deprecationMessage: String?)

  /**
   * The key of each entry in inputs and outputs equals its name.
   */
  class Output(val name: String, val description: String?)
}
