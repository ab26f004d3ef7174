/*
 * Factory for computeIfAbsent that starts each action's version set as a LinkedHashSet, keeping
 * versions in insertion order.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion

internal object NewVersionSet : (GitHubActionName) -> MutableSet<GitHubActionVersion> {
    override fun invoke(name: GitHubActionName): MutableSet<GitHubActionVersion> = LinkedHashSet()
}
