// Stand-in for the GitHub plug-in: tells a GitHub Actions workflow or action file by its place and name.
package org.jetbrains.plugins.github.extensions

import com.intellij.openapi.vfs.VirtualFile

fun VirtualFile.isGithubActionsFile(): Boolean =
  (extension == "yml" || extension == "yaml") && (path.contains("/.github/workflows/") || name == "action.yml" || name == "action.yaml")
